/*
 * Carries a call's outcome back to the caller: a success flag, the service's answer, and a log
 * entry whose text serves as the message.
 */
package csp.baccredomatic.com.middleware.models;

/**
 * The outcome of a call: wasSuccess says that the service answered, whatever its response code.
 */
public class Response {
    /**
     * False unless it is set, so a fresh Response, such as the one fail builds, reads as a
     * failure.
     */
    private boolean wasSuccess;
    private EMVStreamResponse emvStreamResponse;
    private LogAcople message;

    public boolean getWasSuccess() {
        return wasSuccess;
    }

    public void setWasSuccess(boolean wasSuccess) {
        this.wasSuccess = wasSuccess;
    }

    public EMVStreamResponse getEmvStreamResponse() {
        return emvStreamResponse;
    }

    public void setEmvStreamResponse(EMVStreamResponse emvStreamResponse) {
        this.emvStreamResponse = emvStreamResponse;
    }

    public String getMessage() {
        // Null when no message was set; executeTransaction then skips logging the reverse-check
        // result.
        return message == null ? null : message.getMessage();
    }

    public void setMessage(LogAcople message) {
        this.message = message;
    }
}
