package csp.baccredomatic.com.middleware.models;

/**
 * A terminal's merchant configuration as the service gave it (ConfigJson), and the day it was
 * last fetched (LastCheck, yyyy-MM-dd).
 */
public class Terminal {
    private String createDate;
    private String terminalId;
    private String configJson;
    private String lastCheck;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getConfigJson() {
        return configJson;
    }

    public void setConfigJson(String configJson) {
        this.configJson = configJson;
    }

    public String getLastCheck() {
        return lastCheck;
    }

    public void setLastCheck(String lastCheck) {
        this.lastCheck = lastCheck;
    }
}
