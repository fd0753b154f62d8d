/*
 * Holds error code strings as public, mutable static fields. FaceResultDispatcher reports
 * errorCode2 and errorCode3.
 */
package com.veltefen.face.util;

public class ErrorCodes {
    public static String errorCode0 = "0600000";
    public static String errorCode1 = "0600001";
    public static String errorCode2 = "0600002";
    public static String errorCode3 = "0600003";
    public static String errorCode4 = "0600004";
    public static String errorCode9 = "0600009";
    public static String errorCode10 = "0600010";
    public static String errorCode15 = "0600015";
    /**
     * These five have no initial value, so they read null until assigned.
     */
    public static  String primaryCode;
    public static  String secondaryCode;
    public static  String tertiaryCode;
    public static  String quaternaryCode;
    public static  String quinaryCode;
}
