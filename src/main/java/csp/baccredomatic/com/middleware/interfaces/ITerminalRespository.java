/*
 * Contract for stored terminal configurations, looked up and updated by terminal id.
 */
package csp.baccredomatic.com.middleware.interfaces;

import csp.baccredomatic.com.middleware.models.Terminal;

public interface ITerminalRespository {
    boolean add(Terminal terminal);

    boolean update(Terminal terminal);

    boolean updateConfig(Terminal terminal);

    Terminal get(String terminalId);
}
