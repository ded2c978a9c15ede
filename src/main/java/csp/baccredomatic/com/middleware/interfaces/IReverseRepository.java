/*
 * Contract for pending reverses: add, list, delete one or all, and a check whose Response
 * Middleware acts on before each transaction.
 */
package csp.baccredomatic.com.middleware.interfaces;

import csp.baccredomatic.com.middleware.models.Response;
import csp.baccredomatic.com.middleware.models.Reverse;

import java.util.List;

public interface IReverseRepository {
    boolean add(Reverse reverse);

    List<Reverse> read();

    boolean delete(Reverse reverse);

    boolean deleteAll();

    Response checkReverses();
}
