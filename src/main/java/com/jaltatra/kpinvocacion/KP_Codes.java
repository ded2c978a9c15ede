/*
 * Defines string keys for card transaction data, such as response code, terminal and merchant IDs,
 * each holding the same text as its field name.
 */
package com.jaltatra.kpinvocacion;

public class KP_Codes {

    /**
     * These keys are static but not final, so any code can reassign one and change what every
     * later lookup uses.
     */
    public static String STAN = "STAN";
    public static String RRN = "RRN";
    public static String AUTORIZATION = "AUTORIZATION";
    public static String PANMASKED = "PANMASKED";
    public static String CARDHOLDER = "CARDHOLDER";
    public static String CARDHASH = "CARDHASH" ;
    public static String ISSUERNAME = "ISSUERNAME";
    public static String RESPCODE = "RESPCODE" ;
    public static String RESPMESSAGE = "RESPMESSAGE" ;
    public static String POSENTRYMODE = "POSENTRYMODE" ;
    public static String ARQC = "ARQC";
    public static String AID = "AID";
    /**
     * APP_LABEL keeps its underscore in the value, unlike keys such as TERMINALID.
     */
    public static String APP_LABEL = "APP_LABEL";
    public static String TERMINALID = "TERMINALID";
    public static String MERCHANTID = "MERCHANTID";
    public static String RECIBO = "RECIBO";
    public static String TVR = "TVR";
}
