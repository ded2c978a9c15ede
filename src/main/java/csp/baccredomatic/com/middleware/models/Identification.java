/*
 * Credentials carried with each request to the payment service; the class declares setters only.
 */
package csp.baccredomatic.com.middleware.models;

public class Identification {
    private String userName;
    private String password;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
