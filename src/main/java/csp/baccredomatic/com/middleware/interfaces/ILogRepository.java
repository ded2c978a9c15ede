/*
 * Contract for storing log entries, one at a time.
 */
package csp.baccredomatic.com.middleware.interfaces;

import csp.baccredomatic.com.middleware.models.LogAcople;

public interface ILogRepository {
    boolean add(LogAcople log);
}
