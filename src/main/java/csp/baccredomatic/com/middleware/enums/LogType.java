/*
 * Severity levels that Middleware attaches to each log entry.
 */
package csp.baccredomatic.com.middleware.enums;

public enum LogType {
    INFORMATION,
    WARNING,
    ERROR,
    CRITICAL
}
