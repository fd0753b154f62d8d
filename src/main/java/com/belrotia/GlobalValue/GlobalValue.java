/*
 * Shared mutable static state: a random byte, a four-byte device ID and key that both start as
 * 0xff bytes, a four-byte time buffer, and a connection flag.
 */
package com.belrotia.GlobalValue;

public class GlobalValue {
    public static byte globalRandom = (byte) 0x00;//全局随机数
    public static byte[] globalDeviceID = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};//全局设备ID
    public static byte[] globalDeviceKey = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};//全局的设备KEY
    public static byte[] globalDeviceTime = new byte[4];//全局时间
    public static boolean globalIsConnectDevice = false;//当前是否连接了设备，默认false
}
