/*
 * Checks the frames TRNHelper builds for the pin pad by parsing them back: tags splits a frame and
 * asserts its framing, the TRN1, TRN2 and SYNC tests compare tag ids and values, and the last test
 * feeds TRN1 answers to getEntryMode.
 */
package csp.baccredomatic.com.middleware.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import csp.baccredomatic.com.middleware.enums.TrxError;
import csp.baccredomatic.com.middleware.models.PinPadTrnRx;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TRNHelperTest {

    /**
     * The frame's tags by id, in order, after checking its header, its LRC, and that each tag
     * holds as many bytes as it declares.
     */
    private static Map<Integer, String> tags(String frame, String command, int group) {
        assertEquals(command + "TX", frame.substring(0, 6));
        // The length is big-endian in the two chars after the header, and end is the index of the
        // LRC, so the frame holds end + 1 chars; for SYNC the length is 1, end is 9 and the frame
        // is ten chars.
        int end = 8 + (frame.charAt(6) << 8 | frame.charAt(7));
        assertEquals(end + 1, frame.length());
        int lrc = 0;
        // The LRC is the XOR of every char before it, header and length included.
        for (int i = 0; i < end; i++) {
            lrc ^= frame.charAt(i);
        }
        assertEquals(lrc, frame.charAt(end));
        Map<Integer, String> tags = new LinkedHashMap<>();
        // Each tag is 0xFF, the group, a zero, the tag id, a big-endian two-byte length and that
        // many value chars; group is 3 for TRN1 and 4 for TRN2.
        for (int i = 8; i < end; ) {
            assertEquals("" + (char) 255 + (char) group + (char) 0, frame.substring(i, i + 3));
            int length = frame.charAt(i + 4) << 8 | frame.charAt(i + 5);
            assertTrue(i + 6 + length <= end);
            tags.put((int) frame.charAt(i + 3), frame.substring(i + 6, i + 6 + length));
            i += 6 + length;
        }
        return tags;
    }

    private static TRNHelper configured(String pinKey, String commTags) {
        TRNHelper trnHelper = new TRNHelper();
        trnHelper.setTRN1Configuration(true, true, false, true, true, true, true, false, 188, 188, "CRC", false, false);
        trnHelper.setTRN1Keys(false, 1, pinKey, 2, pinKey);
        trnHelper.setTRN1EMVTags(commTags, commTags);
        trnHelper.setEMVValidationAmounts(0, 100000, 30000, -1, 100000, 30000, -1, 0);
        return trnHelper;
    }

    @Test
    public void trn1HoldsItsTagsInOrderWithTheirValues() {
        Map<Integer, String> tags = tags(configured("0A0B", "9F26").execTRN1("VENTA", "CRC 10.50", 10.50, 0, 0), "TRN1", 3);

        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 16, 17, 18, 19, 20, 21, 22, 23, 25, 32, 34, 35),
                new ArrayList<>(tags.keySet()));
        assertEquals("" + (char) 0 + (char) 0xFB, tags.get(1));
        assertEquals("" + (char) 0 + (char) 0x29, tags.get(2));
        // The transaction name is padded with spaces to 18 chars.
        assertEquals("VENTA             ", tags.get(3));
        assertEquals(7, tags.get(5).length());
        // 10.50 appears as its digits 1050, two per byte, right-aligned in six bytes.
        assertEquals("" + (char) 0 + (char) 0 + (char) 0 + (char) 0 + (char) 0x10 + (char) 0x50, tags.get(6));
        // Key slot 1 from setTRN1Keys, the key 0A0B as two bytes, and the XOR of those three.
        assertEquals("" + (char) 1 + (char) 0x0A + (char) 0x0B + (char) (1 ^ 0x0A ^ 0x0B), tags.get(8));
        // The 188 passed to setTRN1Configuration, as 01 88.
        assertEquals("" + (char) 0x01 + (char) 0x88, tags.get(16));
        assertEquals(" CRC", tags.get(18));
        assertEquals("" + (char) 0x9F + (char) 0x26, tags.get(19));
        assertEquals("" + (char) 0 + (char) 0 + (char) 0 + (char) 0 + (char) 0 + (char) 0, tags.get(21));
        assertEquals(10, tags.get(35).length());
    }

    @Test
    public void trn1LeavesOutEmptyKeysAndTagsAndSendsAQuickPaymentPinAboveZero() {
        TRNHelper trnHelper = configured("", "");
        trnHelper.setEMVValidationAmounts(-1, -1, -1, -1, -1, -1, -1, 50);

        Map<Integer, String> tags = tags(trnHelper.execTRN1("VENTA", "", 1, 0, -1), "TRN1", 3);

        // Against the first test, tags 8, 9 and 19 to 34 are gone, and tag 36 shows up only here,
        // where the last validation amount is 50 rather than 0.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 16, 17, 18, 35, 36), new ArrayList<>(tags.keySet()));
    }

    @Test
    public void trn2LeavesOutItsEmptyFields() {
        TRNHelper trnHelper = configured("", "");
        Map<Integer, String> tags = tags(trnHelper.execTRN2(TrxError.COMMUNICATION_ERROR, "", "", Calendar.getInstance(), "", ""), "TRN2", 4);
        // An error with empty fields leaves tags 1, 4, 7 and 16; tag 1 holds the byte 1, which
        // MiddlewareTest also expects after a sale with no answer.
        assertEquals(Arrays.asList(1, 4, 7, 16), new ArrayList<>(tags.keySet()));
        assertEquals(String.valueOf((char) 1), tags.get(1));

        tags = tags(trnHelper.execTRN2(TrxError.NO_ERROR, "00", "123", Calendar.getInstance(), "ANA MORA", "9F26"), "TRN2", 4);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 16), new ArrayList<>(tags.keySet()));
        assertEquals("00", tags.get(2));
        // The authorization 123 is right-aligned in six chars.
        assertEquals("   123", tags.get(3));
        assertEquals("ANA MORA", tags.get(5));
    }

    @Test
    public void syncIsOneZeroByte() {
        // The length 0 1, a single zero value byte and the LRC; zero bytes leave the XOR
        // unchanged, so only the header chars and the 1 enter it.
        assertEquals("SYNCTX" + (char) 0 + (char) 1 + (char) 0 + (char) ('S' ^ 'Y' ^ 'N' ^ 'C' ^ 'T' ^ 'X' ^ 1),
                new TRNHelper().execSYNC());
    }

    private static PinPadTrnRx card(int inputType, String serviceCode) {
        // A TRN1 answer in group 3: tag 1 holds the input type as one char, tag 2 the three-char
        // service code.
        StringBuilder data = new StringBuilder()
                .append((char) 255).append((char) 3).append((char) 0).append((char) 1).append(StringFunctions.toShort(1)).append((char) inputType)
                .append((char) 255).append((char) 3).append((char) 0).append((char) 2).append(StringFunctions.toShort(3)).append(serviceCode);
        return PinPadTrnRx.read(StringFunctions.formatStringToSend("TRN1", "RX", true, data));
    }

    @Test
    public void entryModeFollowsTheInputType() {
        TRNHelper trnHelper = new TRNHelper();
        List<String> modes = new ArrayList<>();
        for (int inputType = 1; inputType <= 5; inputType++) {
            PinPadTrnRx card = card(inputType, "101");
            modes.add(trnHelper.getEntryMode(card));
            // isSign is expected true for input types 3 to 5 and false for 1 and 2.
            assertEquals(inputType >= 3, card.isSign());
        }
        assertEquals(Arrays.asList("MNL", "MSE", "CHP", "CLB", "CLC"), modes);
        // For input type 6 the service code decides: 201 and 601 give FBK, 101 gives MSE; an
        // unknown type 9 gives an empty mode and no signature.
        assertEquals("FBK", trnHelper.getEntryMode(card(6, "201")));
        assertEquals("FBK", trnHelper.getEntryMode(card(6, "601")));
        assertEquals("MSE", trnHelper.getEntryMode(card(6, "101")));
        assertEquals("", trnHelper.getEntryMode(card(9, "201")));
        assertFalse(card(9, "201").isSign());
    }
}
