/*
 * Static helpers for the app: conversion between bytes, hex strings and integers in both byte
 * orders, BCD encoding of dates, checks on EditText input that show a toast when they fail, local
 * broadcasts, and a one-byte authentication value. getAuthByte uses several of them. It builds a
 * hex string from a random byte, GlobalValue's device ID and a BCD end date, turns it into bytes,
 * encrypts them with DESUtils and keeps the last byte.
 */
package com.belrotia.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrotia.GlobalValue.GlobalValue;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import java.util.regex.Pattern;

public class Utils {

    /**
     * 将用空格隔开的十六进制字符串转换成字节数组
     *
     * @param data
     * @return
     */
    public static byte[] stringToByteArray(String data) {
        // The string is split on single spaces. The first token that is not hex stops the loop and
        // the rest of the array stays zero, so "0A zz 0B" gives {0x0A, 0, 0}.
        String[] strArray = data.split(" ");
        byte[] b = new byte[strArray.length];
        try {
            int ix = 0;
            for (String str : strArray) {
                // Values above 7F, such as "FF" (255), wrap to negative bytes, here -1.
                b[ix++] = (byte) Integer.parseInt(str, 16);
            }
        } catch (NumberFormatException e) {
        }
        return b;
    }

    /**
     * 将十六进制字符串装换成字节数组(不加空格)
     *
     * @param hexString
     * @return
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Spaces are removed after upper-casing, so "0a 1b" becomes "0A1B" and gives {0x0A, 0x1B}.
        hexString = hexString.toUpperCase().replaceAll(" ", "");
        // Integer division drops an odd last digit: "ABC" gives the single byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first character is the high nibble and the second the low one, so 'A','B' gives
            // 0xAB.
            data[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return data;
    }

    private static byte charToByte(char c) {
        // The result is the character's position in the table, 0 to 15, or -1 when the character
        // is not found.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 将字节数组转化成用空格隔开的十六进制字符串(长度为1则表示第一个字节)
     *
     * @param b
     * @param start
     * @param length
     * @return
     */
    public static String byteArrayToString(byte[] b, int start, int length) {
        String outStr;
        // A length that runs past the end is cut to what remains. start must be inside the array,
        // because b[start] is always printed, even when length is zero.
        if (start + length > b.length) {
            length = b.length - start;
        }
        outStr = String.format("%02X", b[start]);
        for (int i = start + 1; i < start + length; i++) {
            outStr += String.format(" %02X", b[i]);
        }
        return outStr;
    }

    /**
     * Same as byteArrayToString but with no separator, so {0x0A, 0x1B} gives "0A1B".
     */
    public static String byteArrayToHexString(byte[] b, int start, int length) {
        String outStr;
        if (start + length > b.length) {
            length = b.length - start;
        }
        outStr = String.format("%02X", b[start]);
        for (int i = start + 1; i < start + length; i++) {
            outStr += String.format("%02X", b[i]);
        }
        return outStr;
    }

    /**
     * @param b
     * @param start
     * @param length
     * @param isHex
     * @return
     */
    public static String byteArrayToHexString(byte[] b, int start, int length, boolean isHex) {
        String outStr;
        if (isHex) {
            // A reversed copy is used, so the caller's array is left unchanged. start and length
            // then index the copy: {01,02,03} with start 0 and length 2 gives "0302".
            b = b.clone();
            Utils.reverseBytes(b);
        }
        if (start + length > b.length) {
            length = b.length - start;
        }
        outStr = String.format("%02X", b[start]);
        for (int i = start + 1; i < start + length; i++) {
            outStr += String.format("%02X", b[i]);
        }
        return outStr;
    }

    /**
     * 将用String 构成的十六进制数据变成String数组 不带空格
     *
     * @param hexData
     * @param groupsize
     * @return
     */
    public static String[] stringToStringArray(String hexData, int groupsize) {
        // Groups the characters that are not spaces into chunks of groupsize. Any character that
        // is not a hex digit makes the result null.
        if (hexData != null && !hexData.equals("")) {
            String subData = "";
            int count = 0;
            ArrayList<String> al = new ArrayList<String>();
            for (int i = 0; i < hexData.length(); i++) {
                if (hexData.charAt(i) != ' ') { // 找到非空格项
                    count++;
                    Pattern p = Pattern.compile("^(([A-F])*([a-f])*(\\d)*)$");
                    if (p.matcher(hexData.substring(i, i + 1)).matches()) {
                        subData += hexData.substring(i, i + 1);
                        // A short last group is kept only if the string's final character
                        // completes it: "ABCDE" with groupsize 2 gives {"AB","CD","E"}, but "ABCDE
                        // " loses the "E".
                        if (count == groupsize || (i == hexData.length() - 1 && subData != null && !subData.equals(""))) { // 找到groupsize个数量后将其保存并清零
                            al.add(subData);
                            subData = "";
                            count = 0;
                        }
                    } else {
                        return null;
                    }
                }
            }
            String[] outStr = null;
            // A string made only of spaces collects no groups and returns null, not an empty
            // array.
            if (al.size() > 0) {
                outStr = new String[al.size()];
                for (int i = 0; i < al.size(); i++) {
                    outStr[i] = al.get(i);
                }
            }
            return outStr;
        } else {
            return null;
        }
    }

    /**
     * @param uid
     * @return
     */
    public static String hexUIDtoDecString(byte[] uid) {
        if (uid == null) return null;
        String uidString = null;
        try {
            // Reads the first four bytes as an unsigned little-endian number. {0x01,0,0,0} gives
            // "1" and four 0xFF bytes give "4294967295". The long keeps results of 2^31 and above
            // positive. An array shorter than four bytes is caught here and returns null.
            long part1 = uid[3] & 0xFF;
            part1 <<= 8;
            part1 += uid[2] & 0xFF;
            part1 <<= 8;
            part1 += uid[1] & 0xFF;
            part1 <<= 8;
            part1 += uid[0] & 0xFF;
            uidString = String.format("%d", part1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uidString;
    }

    /**
     * 取子字节数组
     *
     * @param src    源字节子字段
     * @param addr   起始地址
     * @param length 长度
     * @return
     */
    public static byte[] getSubArray(byte[] src, int addr, int length) {
        if (src == null) return null;
        byte[] b = new byte[length];
        // addr and length must lie within src, or System.arraycopy throws.
        System.arraycopy(src, addr, b, 0, length);
        return b;
    }

    public static byte[] getSubArray(byte[] src, int addr, int length, boolean isHex) {
        if (src == null) return null;
        if (isHex) {
            // The offsets refer to the reversed copy, so {1,2,3,4} with addr 0 and length 2 gives
            // {4,3}.
            src = src.clone();
            Utils.reverseBytes(src);
        }
        byte[] b = new byte[length];
        System.arraycopy(src, addr, b, 0, length);
        return b;
    }

    /**
     * 是否为十六进制字符串
     *
     * @param matchStr
     * @return
     */
    public static boolean isMacthHexString(String matchStr) {
        // The whole string must match, so an empty string fails and a null argument throws.
        String regex = "^[A-Fa-f0-9]+$";
        if (matchStr.matches(regex)) {
            return true;
        }
        return false;
    }

    /**
     * 是否为十进制数字字符串
     *
     * @param matchStr
     * @return
     */
    public static boolean isMacthDecString(String matchStr) {
        String mRegex = "^[0-9]+$";
        if (matchStr.matches(mRegex)) {
            return true;
        }
        return false;
    }

    public static byte[] ascIIStirngToByteArray(String str) {
        byte[] bs = {};
        try {
            // US-ASCII is a charset that every Java platform must support.
            bs = str.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bs;
    }

    /**
     * byte[]转2位无符号int
     *
     * @param bs
     * @return
     */
    public static int byteToInt(byte[] bs) {
        int ret = -1;
        if (bs == null || bs.length != 2) {
            return ret;
        }
        // Little-endian: bs[1] is the high byte, so {0x34,0x12} gives 0x1234 (4660). Real results
        // fall in 0 to 65535, so the -1 error value cannot be confused with one.
        ret = bs[1] & 0xFF;
        ret = (ret << 8) + (bs[0] & 0xFF);
        return ret;
    }

    public static int byte2Int(byte[] bs) {
        int ret = -1;
        if (bs == null || bs.length != 2) {
            return ret;
        }
        // Big-endian form of byteToInt: {0x12,0x34} gives 0x1234.
        ret = bs[0] & 0xFF;
        ret = (ret << 8) + (bs[1] & 0xFF);
        return ret;
    }

    public static int byteTo4Int(byte[] bs) {
        int ret = -1;
        if (bs == null || bs.length != 4) {
            return ret;
        }
        // Little-endian. A result with the top bit set is negative, and {FF,FF,FF,FF} gives -1,
        // the same as the error value.
        ret = bs[3] & 0xFF;
        ret = (ret << 8) + (bs[2] & 0xFF);
        ret = (ret << 8) + (bs[1] & 0xFF);
        ret = (ret << 8) + (bs[0] & 0xFF);
        return ret;
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static String getCurrentTime() {
        Date day = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return df.format(day);
    }

    /**
     * 短Toast
     *
     * @param context
     * @param msg
     */
    public static void showToast(Context context, String msg) {
        ToastUtil.shortToast(context, msg);
    }

    public static void showToast(Context context, int id) {
        // id is a string resource ID, looked up through the context.
        ToastUtil.shortToast(context, context.getString(id));
    }

    /**
     * EditT是否为空
     *
     * @param context
     * @param editText
     * @param msg
     * @return
     */
    public static boolean checkIsEmpty(Context context, EditText editText, String msg) {
        // A field that holds only whitespace shows msg and returns false.
        if (editText.getText().toString().trim().equals("")) {
            Utils.showToast(context, msg);
            return false;
        }
        return true;
    }

    /**
     * EditT是否为数字
     *
     * @param context
     * @param editText
     * @return
     */
    public static boolean checkIsNumber(Context context, EditText editText) {
        // Only unsigned digit strings pass. A sign, a decimal point or an empty field shows a
        // toast and returns false.
        if (!Utils.isMacthDecString(editText.getText().toString().trim())) {
            Utils.showToast(context, "请输入数字");
            return false;
        }
        return true;
    }

    /**
     * EditT是否为十六进制
     *
     * @param context
     * @param editText
     * @return
     */
    public static boolean checkIsHexNumber(Context context, EditText editText) {
        if (!Utils.isMacthHexString(editText.getText().toString().trim())) {
            Utils.showToast(context, "请输入16进制数字");
            return false;
        }
        return true;
    }

    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        // Only receivers registered with LocalBroadcastManager in this process receive the intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 检验IP地址格式是否正确
     *
     * @param ipAddress
     * @return
     */
    public static boolean matchIp(String ipAddress) {
        String reg = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        return Pattern.compile(reg).matcher(ipAddress).matches();
    }

    // int, long 转 byte
    public static byte[] longToArray(long data) {
        // Takes the low four bytes, low byte first, then reverses them to big-endian: 0x01020304
        // gives {01,02,03,04}. Higher bytes of the long are dropped.
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (data & 0xff);
            data = data >> 8;
        }
        Utils.reverseBytes(bytes);
        return bytes;
    }

    public static byte[] longToArray(long data, boolean model) {
        // This overload does not reverse, so 0x01020304 gives {04,03,02,01}.
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (data & 0xff);
            data = data >> 8;
        }
        return bytes;
    }

    /**
     * 字节数组反转
     *
     * @param distArr
     */
    public static void reverseBytes(byte[] distArr) {
        int iLen = distArr.length;
        // Swaps bytes in place from both ends toward the middle. The middle byte of an odd-length
        // array stays where it is, and an empty array is left as it is.
        for (int i = 0, ilMax = iLen / 2; i < ilMax; i++) {
            byte iTmp = distArr[iLen - 1 - i];// 替换位置数所对应的数据
            distArr[iLen - 1 - i] = distArr[i];// 替换位置数的数据
            distArr[i] = iTmp;
        }
    }

    public static byte[] intTo4Byte(int data) {
        // Least significant byte first: 0x01020304 gives {04,03,02,01}.
        byte b4 = (byte) (data & 0xff);
        byte b3 = (byte) ((data >> 8) & 0xff);
        byte b2 = (byte) ((data >> 16) & 0xff);
        byte b1 = (byte) ((data >> 24) & 0xff);
        return new byte[]{b4, b3, b2, b1};
    }

    public static byte[] intTo4Byte(int data, boolean model) {
        byte[] bytes = intTo4Byte(data);
        // true gives the most significant byte first.
        if (model) {
            Utils.reverseBytes(bytes);
        }
        return bytes;
    }

    public static byte[] intTo2Byte(int data) {
        // Keeps only the low 16 bits, low byte first: 0x12345 gives {0x45, 0x23}.
        byte b4 = (byte) (data & 0xff);
        byte b3 = (byte) ((data >> 8) & 0xff);
        return new byte[]{b4, b3};
    }

    public static byte[] intTo2Byte(int data, boolean model) {
        byte[] bytes = intTo2Byte(data);
        if (model) {
            Utils.reverseBytes(bytes);
        }
        return bytes;
    }

    /**
     * byte[] 转 int
     *
     * @param bytes
     * @return
     */
    public static int byte2ToInt(byte[] bytes) {
        int ret = -1;
        if (bytes == null || bytes.length != 2) {
            return ret;
        }
        // Same little-endian rule as byteToInt.
        ret = bytes[1] & 0xFF;
        ret = (ret << 8) + (bytes[0] & 0xFF);
        return ret;
    }

    public static int byte4ToInt(byte[] bytes) {
        int ret = -1;
        if (bytes == null || bytes.length != 4) {
            return ret;
        }
        // Same little-endian rule as byteTo4Int, including negative results when the top bit is
        // set.
        ret = bytes[3] & 0xFF;
        ret = (ret << 8) + (bytes[2] & 0xFF);
        ret = (ret << 8) + (bytes[1] & 0xFF);
        ret = (ret << 8) + (bytes[0] & 0xFF);
        return ret;
    }

    public static long byteArrayToLong(byte[] bytes){
        if (bytes == null || bytes.length != 4) {
            return 0;
        }
        // Big-endian and unsigned: {0x80,0,0,0} gives 2147483648. The 0 returned for bad input
        // cannot be told apart from an all-zero array.
        long ret = bytes[0] & 0xFF;
        for (int i = 1; i < bytes.length; i++) {
            ret = (ret << 8) + (bytes[i] & 0xFF);
        }
        return ret;
    }

    /**
     * 获取认证码
     * @param endDate
     * @return
     * @throws Exception
     */
    public static byte[] getAuthByte(Date endDate) throws Exception{
        // Only the low byte of a random int is kept, and it becomes the first byte of the block.
        byte[] randomByte = {(byte) new SecureRandom().nextInt()};
        String str = "";
        String bcdTime = "000000000000";
        if (null == endDate){
            // This tail is 22 hex characters, the same length as the ten BCD digits plus twelve
            // zeros used when a date is given.
            bcdTime = "5E0B708000000000000000";
        }
        str = byteArrayToHexString(randomByte,0,1);
        str += byteArrayToHexString(GlobalValue.globalDeviceID,0,GlobalValue.globalDeviceID.length);
        if (null != endDate){
            bcdTime = dataTimeToBCDCode(endDate) + bcdTime;
        }
        // The block is 1 random byte, then the device ID, then 11 tail bytes. encryptMode accepts
        // only 8 or 16 bytes, so a 4-byte ID gives 16. Any other size makes encryptMode throw, and
        // that exception leaves this method.
        byte[] auth = hexStringToBytes(str + bcdTime);
        // placeholder key
        byte[] encryptBody = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
        byte[] enBytes = DESUtils.encryptMode(auth,encryptBody);

        // If encryptMode returned null, this line throws a NullPointerException.
        Log.d("Utils", byteArrayToHexString(enBytes, 0, enBytes.length));

        // Returns only the last byte, which needs a 16-byte ciphertext.
        return new byte[] { enBytes[15]};
    }

    public static String intToBcdCode(int val) {
        // The tens go in the high nibble and the units in the low one: 25 gives 0x25, printed as
        // "25". Inputs from 0 to 99 give two decimal digits.
        byte b1 = (byte) (val / 10);
        byte b2 = (byte) (val % 10);
        byte b3 = (byte) ((b1 << 4) | b2);
        return String.format("%02X", b3);
    }

    public static String dataTimeToBCDCode(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Subtracting 2000 leaves a two-digit year. Calendar months count from zero, hence the +1
        // below. The five fields give ten hex characters.
        int year = cal.get(Calendar.YEAR) - 2000;
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        return intToBcdCode(year)
                + intToBcdCode(month)
                + intToBcdCode(day)
                + intToBcdCode(hour)
                + intToBcdCode(minute);
    }

}
