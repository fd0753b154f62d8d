/*
 * Computes a one-byte check value from a random byte and the first four bytes of a device time,
 * device ID and key, mixing them with NOT, AND, OR, XOR and addition. The shorter overloads take
 * the missing inputs from GlobalValue's shared fields, so those must be set first.
 */
package com.belrotia.util;

import com.belrotia.GlobalValue.GlobalValue;

public class AuthUtil {

    /**
     * 由随机数、设备时间、设备ID和设备密钥计算一字节验证码
     */
    public static byte authenticationWord(byte random, byte[] time, byte[] did, byte[] deviceKey) {
        // Each array must hold at least four bytes, and the sum wraps to a single byte.
        byte timeSum = (byte) (time[0] + time[1] + time[2] + time[3]);

        int didWord = ~((did[3] & did[2]) | did[1]);
        didWord = (byte) (did[0] ^ didWord);

        int keyWord = ~(deviceKey[3] ^ deviceKey[2]) + deviceKey[1];
        keyWord = (byte) (deviceKey[0] & keyWord);

        int result = ~(random ^ timeSum);
        result = result ^ didWord ^ keyWord;

        return (byte) result;
    }

    public static byte authenticationWord(byte random) {
        return authenticationWord(random, GlobalValue.globalDeviceTime, GlobalValue.globalDeviceID, GlobalValue.globalDeviceKey);
    }

    /**
     * 自定义密钥的验证码
     *
     * @param random
     * @param deviceKey
     * @return
     */
    public static byte authenticationWord(byte random, byte[] deviceKey) {
        return authenticationWord(random, GlobalValue.globalDeviceTime, GlobalValue.globalDeviceID, deviceKey);
    }
}
