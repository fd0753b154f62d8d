/*
 * Integer codes for NFC availability, matching the 1, 2 and 3 values that isNFCAvailable returns.
 */
package com.zennevia.readcard.read;

/**
 * describe：NFC功能可用状态码
 */
public class NFCStateCode {
    public final static int NFC_AVAILABLE = 1;//NFC可用;
    public final static int NFC_NOT_OPEN = 2;//NFC未打开;
    public final static int NFC_NOT_SUPPORT = 3;//设备不支持NFC功能;

}
