/*
 * The operations a request can ask for; only SALE uses the pin pad.
 */
package csp.baccredomatic.com.middleware.enums;

public enum TransactionType {
    SALE,
    VOID,
    BATCH_SETTLEMENT,
    REVERSE
}
