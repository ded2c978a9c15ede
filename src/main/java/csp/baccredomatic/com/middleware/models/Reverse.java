package csp.baccredomatic.com.middleware.models;

/**
 * A sale whose answer never came, kept until the service has reversed it.
 */
public class Reverse {
    private String invoice;
    private String terminal;

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }
}
