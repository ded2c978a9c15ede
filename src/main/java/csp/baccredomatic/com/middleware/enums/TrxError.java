package csp.baccredomatic.com.middleware.enums;

/**
 * The comm status that TRN2's tag 1 carries: whether the payment service answered.
 */
public enum TrxError {
    NO_ERROR(0),
    COMMUNICATION_ERROR(1);

    private final int value;

    TrxError(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
