/*
 * Stand-in for the USB pin pad, a device. attach() plugs it in through Robolectric's USB shadows;
 * runs register PinPadStandIn.Connection with @Config(shadows = ...) so that the bulk transfers of
 * its connection reach it. It reads the frames that the middleware writes (command, direction,
 * two-byte length, tags, LRC), answers TRN1 with the card that the run presents, and TRN2 and SYNC
 * with an acknowledgement.
 */
package pinpad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import csp.baccredomatic.com.middleware.helper.StringFunctions;

public class PinPadStandIn {
    private static PinPadStandIn attached;
    private final int inputType;
    private final String serviceCode;
    private final String cardHolderName;
    private final String cardNumber;
    private final Map<String, Map<Integer, String>> received = new LinkedHashMap<>();
    private final StringBuilder answer = new StringBuilder();
    /**
     * Runs once the card has been read, before the middleware goes on.
     */
    public Runnable afterCardRead = () -> { };

    /**
     * The card that is presented: the input type (3 chip, 4 and 5 contactless, 2 swipe, 6
     * fallback), its service code, its holder's name and its number.
     */
    public PinPadStandIn(int inputType, String serviceCode, String cardHolderName, String cardNumber) {
        this.inputType = inputType;
        this.serviceCode = serviceCode;
        this.cardHolderName = cardHolderName;
        this.cardNumber = cardNumber;
    }

    public UsbDevice attach(Context context, boolean hasPermission) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "PinPad", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "PinPad", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x0001, 0, 0, 0, "PinPad",
                "PinPad", "1.0", new UsbConfiguration[]{configuration}, "PP0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, hasPermission);
        attached = this;
        return device;
    }

    /**
     * The tags of the last frame read of each command, by tag id, in the order the commands came.
     */
    public Map<String, Map<Integer, String>> received() {
        return received;
    }

    private synchronized int transfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            StringBuilder frame = new StringBuilder();
            for (int i = offset; i < offset + length; i++) {
                frame.append((char) (buffer[i] & 0xFF));
            }
            read(frame.toString());
            return length;
        }
        int count = Math.min(length, answer.length());
        for (int i = 0; i < count; i++) {
            buffer[offset + i] = (byte) answer.charAt(i);
        }
        answer.delete(0, count);
        return count;
    }

    private void read(String frame) {
        String command = frame.substring(0, 4);
        Map<Integer, String> tags = new HashMap<>();
        int end = 8 + (frame.charAt(6) << 8 | frame.charAt(7));
        for (int i = 8; i + 6 <= end; ) {
            int length = frame.charAt(i + 4) << 8 | frame.charAt(i + 5);
            tags.put((int) frame.charAt(i + 3), frame.substring(i + 6, i + 6 + length));
            i += 6 + length;
        }
        received.put(command, tags);
        StringBuilder data = new StringBuilder();
        if (command.equals("TRN1")) {
            String last4 = cardNumber.substring(cardNumber.length() - 4);
            data.append(tag(1, String.valueOf((char) inputType))).append(tag(2, serviceCode))
                    .append(tag(3, cardHolderName)).append(tag(4, "************" + last4)).append(tag(5, cardNumber));
        } else {
            data.append(tag(1, String.valueOf((char) 0)));
        }
        answer.append(StringFunctions.formatStringToSend(command, "RX", true, data));
        if (command.equals("TRN1")) {
            afterCardRead.run();
        }
    }

    private static String tag(int id, String value) {
        return "" + (char) 255 + (char) 3 + (char) 0 + (char) id + StringFunctions.toShort(value.length()) + value;
    }

    @Implements(UsbDeviceConnection.class)
    public static class Connection {
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            return attached.transfer(endpoint, buffer, offset, length);
        }
    }
}
