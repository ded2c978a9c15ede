/*
 * Carries one log entry from Middleware to the log repository: the type and message come from the
 * constructor, and the invoice and terminal are set afterwards. Response also wraps one to hold
 * its message text.
 */
package csp.baccredomatic.com.middleware.models;

import csp.baccredomatic.com.middleware.enums.LogType;

/**
 * One row of the LOGS table: a typed message, the invoice and terminal it belongs to, and the
 * time it was written.
 */
public class LogAcople {
    /**
     * Set only by the two-argument constructor; the no-argument one leaves it null.
     */
    private LogType messageType;
    private String message;
    private String invoice;
    private String terminal;
    /**
     * Separate from the LOGS table's own default timestamp; Middleware never sets it.
     */
    private String dateTime;

    public LogAcople() {
    }

    public LogAcople(LogType messageType, String message) {
        this.messageType = messageType;
        this.message = message;
    }

    public LogType getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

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

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
