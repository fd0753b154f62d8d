package com.veltefen.face.util;

/**
 * The face server's result field.
 */
public class ResultCodes {
    public static final String SUCCESS = "0";
}
