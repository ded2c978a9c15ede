/*
 * Carries one transaction's fields, filled through setters; only type, terminal, total and invoice
 * have getters, so the other fields leave the object only when it is serialized, as Gson does by
 * reading fields when ServiceConnectorHelper posts the EMVStreamRequest that holds it.
 */
package csp.baccredomatic.com.middleware.models;

import csp.baccredomatic.com.middleware.enums.TransactionType;

/**
 * The transaction as the caller gives it; on a sale the middleware adds the entry mode and the
 * card data that the pin pad read.
 */
public class TransactionRequest {
    private TransactionType type;
    private String terminalId;
    /**
     * Kept as a double; in the tests a sale of 1500.50 reaches the pin pad's TRN1 tag 6 as 00 00
     * 00 15 00 50, its digits two per byte, right-aligned in six bytes.
     */
    private double totalAmount;
    private double tipAmount;
    private String paymentPlan;
    private String paymentPlanTerm;
    private String invoice;
    private String systemTraceNumber;
    private String referenceNumber;
    /**
     * Empty for a sale; a void passes the authorization number of the sale it cancels, as
     * MiddlewareTest does.
     */
    private String authorizationNumber;
    /**
     * On a sale, the code for how the card was read, such as CHP for a chip read in the tests.
     */
    private String entryMode;
    private String cardData;

    public TransactionType getType() {
        return type;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setPaymentPlan(String paymentPlan) {
        this.paymentPlan = paymentPlan;
    }

    public void setPaymentPlanTerm(String paymentPlanTerm) {
        this.paymentPlanTerm = paymentPlanTerm;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public void setSystemTraceNumber(String systemTraceNumber) {
        this.systemTraceNumber = systemTraceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    public void setEntryMode(String entryMode) {
        this.entryMode = entryMode;
    }

    public void setCardData(String cardData) {
        this.cardData = cardData;
    }
}
