/*
 * Pairs the credentials with the transaction. Middleware fills a missing invoice, the entry mode
 * and the card data on the request, then passes the whole object to the service.
 */
package csp.baccredomatic.com.middleware.models;

/**
 * What the payment service is sent: who asks, and the transaction.
 */
public class EMVStreamRequest {
    /**
     * Also handed to the reverse and terminal repositories before each transaction.
     */
    private Identification identification;
    private TransactionRequest request;

    public Identification getIdentification() {
        return identification;
    }

    public void setIdentification(Identification identification) {
        this.identification = identification;
    }

    public TransactionRequest getRequest() {
        return request;
    }

    public void setRequest(TransactionRequest request) {
        this.request = request;
    }
}
