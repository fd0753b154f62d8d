/*
 * Holds integer result codes where zero means success and each failure kind is a distinct negative
 * value from -1 to -5.
 */
package com.belrotia.protocol;

public class ProtocolErrorCode {

    public static final int DEVICE_ERROR_OK         =   0;
    public static final int DEVICE_ERROR_SEND_COMMAND_FAILE = -1;
    public static final int DEVICE_ERROR_RECEIVE_FAILED = -2;
    public static final int DEVICE_ERROR_ARRAY_OUT_OF_INDEX     = -3;
    public static final int DEVICE_OPERATE_FAILE        = -4;
    public static final int DEVICE_ERROR_CHECK_ERROR    = -5;

}
