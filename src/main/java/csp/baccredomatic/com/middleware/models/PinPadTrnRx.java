package csp.baccredomatic.com.middleware.models;

/**
 * The pin pad's answer to TRN1. Its frame has the form of the frames sent to it (command,
 * direction, two-byte data length, data, LRC), and its data the same tags (char 255, group 3, 0,
 * tag id, two-byte length, value): 1 the input type (one byte), 2 the service code, 3 the card
 * holder's name, 4 the masked card, 5 the card data.
 */
public class PinPadTrnRx {
    private int rTrnInputType;
    private String rServiceCode = "";
    private String rCardHolderName = "";
    private String rMaskedCard = "";
    private String rCardData = "";
    private boolean sign;

    /**
     * An answer that holds no tags, or no answer (""), gives input type 0: no card was read.
     */
    public static PinPadTrnRx read(String frame) {
        PinPadTrnRx pinPadTrnRx = new PinPadTrnRx();
        int end = frame.length() < 8 ? 0 : 8 + (frame.charAt(6) << 8 | frame.charAt(7));
        for (int i = 8; i + 6 <= end; ) {
            int length = frame.charAt(i + 4) << 8 | frame.charAt(i + 5);
            String value = frame.substring(i + 6, i + 6 + length);
            switch (frame.charAt(i + 3)) {
                case 1:
                    pinPadTrnRx.rTrnInputType = value.charAt(0);
                    break;
                case 2:
                    pinPadTrnRx.rServiceCode = value;
                    break;
                case 3:
                    pinPadTrnRx.rCardHolderName = value;
                    break;
                case 4:
                    pinPadTrnRx.rMaskedCard = value;
                    break;
                case 5:
                    pinPadTrnRx.rCardData = value;
                    break;
            }
            i += 6 + length;
        }
        return pinPadTrnRx;
    }

    public int getrTrnInputType() {
        return rTrnInputType;
    }

    public String getrServiceCode() {
        return rServiceCode;
    }

    public String getrCardHolderName() {
        return rCardHolderName;
    }

    public String getrMaskedCard() {
        return rMaskedCard;
    }

    public String getrCardData() {
        return rCardData;
    }

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }
}
