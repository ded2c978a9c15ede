/*
 * Holds the app's major, minor and fix version parts as reassignable static strings.
 */
package com.jaltatra;

public class AppVersion { 

    public static String major = "1"; 
    public static String minor = "1";
    public static String fixes = "0";

 
}
