package csp.baccredomatic.com.middleware.helper;

import java.util.Locale;

/**
 * Pieces of the pin-pad frames. A frame is a string of chars 0 to 255, one char a byte.
 */
public class StringFunctions {

    public static String booleanToBit(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Bit characters to one byte, the first character the highest bit: "11111011" is 0xFB.
     */
    public static char char8ToByte(String bits) {
        return (char) Integer.parseInt(bits, 2);
    }

    /**
     * A two-byte length, high byte first.
     */
    public static String toShort(int value) {
        return "" + (char) ((value >> 8) & 0xFF) + (char) (value & 0xFF);
    }

    /**
     * Exactly length characters: cut, or padded with pad. Side 1 is left-aligned (padded on the
     * right), side 2 right-aligned (padded on the left).
     */
    public static String formatString(String value, int length, char pad, int side) {
        if (value.length() >= length) {
            return value.substring(0, length);
        }
        StringBuilder padded = new StringBuilder(value);
        while (padded.length() < length) {
            if (side == 1) {
                padded.append(pad);
            } else {
                padded.insert(0, pad);
            }
        }
        return padded.toString();
    }

    /**
     * Two decimal digits a byte; an odd count gets a leading zero.
     */
    public static String toBCD(String digits) {
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        StringBuilder bcd = new StringBuilder();
        for (int i = 0; i < digits.length(); i += 2) {
            bcd.append((char) (Character.digit(digits.charAt(i), 10) << 4 | Character.digit(digits.charAt(i + 1), 10)));
        }
        return bcd.toString();
    }

    /**
     * An amount as 12 digits of cents: 10.50 is 000000001050.
     */
    public static String IsoDoubleFormat(double amount) {
        return String.format(Locale.US, "%012d", Math.round(amount * 100));
    }

    /**
     * Hex text to one char a byte.
     */
    public static String hexToAscii(String hex) {
        StringBuilder bytes = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            bytes.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return bytes.toString();
    }

    /**
     * The key record of tags 8 and 9: the master key index, the working key's bytes, and the LRC
     * of both.
     */
    public static StringBuilder EncodingKey(String workingKey, int masterKeyIndex) {
        StringBuilder record = new StringBuilder().append((char) masterKeyIndex).append(hexToAscii(workingKey));
        return record.append(lrc(record));
    }

    /**
     * The frame that the pin pad reads: command, direction, the data's two-byte length, the data,
     * and, when asked, the LRC of all that comes before it.
     */
    public static String formatStringToSend(String command, String direction, boolean withLrc, StringBuilder data) {
        StringBuilder frame = new StringBuilder(command).append(direction).append(toShort(data.length())).append(data);
        if (withLrc) {
            frame.append(lrc(frame));
        }
        return frame.toString();
    }

    private static char lrc(CharSequence bytes) {
        int lrc = 0;
        for (int i = 0; i < bytes.length(); i++) {
            lrc ^= bytes.charAt(i);
        }
        return (char) lrc;
    }
}
