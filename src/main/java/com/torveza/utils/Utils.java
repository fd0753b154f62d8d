/*
 * Collects stateless static helpers: conversions between hex text, byte arrays, integers and BCD
 * strings in both byte orders, checks on EditText input that show a toast on failure, screen-unit
 * helpers, and a one-byte authorisation code. getAuthByte ties several of them together: it builds
 * a hex string with byteArrayToHexString and dataTimeToBCDCode, turns it into bytes with
 * hexStringToBytes and DES-encrypts the result. The checkIs methods rely on the regex matchers and
 * on showToast. The only fields are constant patterns, so no call depends on an earlier one.
 */
package com.torveza.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torveza.base.MyApplication;
import com.belrotia.GlobalValue.GlobalValue;
import com.belrotia.util.DESUtils;
import com.belrotia.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Matches one or more hex digits in either case across the whole string; isMacthHexString uses
     * it, so an empty string fails.
     */
    private final static String regex = "^[A-Fa-f0-9]+$";
    /**
     * Matches one or more ASCII decimal digits; isMacthDecString uses it, and so does
     * checkIsNumber.
     */
    private static final String mRegex = "^[0-9]+$";

    /**
     * bse64转bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Base64.DEFAULT accepts line breaks in the input; if the bytes are not a decodable image,
        // decodeByteArray returns null rather than throwing.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Parses space-separated hex tokens, one byte each, so "0A FF 7" gives {0x0A, 0xFF, 0x07}. The
     * byte cast keeps only the low 8 bits of larger values. At the first token that is not hex,
     * parsing stops and the remaining slots stay 0, so the array length always equals the token
     * count.
     */
    public static byte[] stringToByteArray(String cmd) {
        /** 字符分割 */
        String[] strHex = cmd.split(" ");
        byte send_data[] = new byte[strHex.length];

        /** hex字符串转化成byte */
        int n = 0;
        try {
            for (String tmpStr : strHex) {
                send_data[n] = (byte) Integer.parseInt(tmpStr, 16);
                n++;
            }
        } catch (NumberFormatException e) {
        }

        return send_data;
    }

    /**
     * 将hex字符转byte数组
     *
     * @param hex
     * @return
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        // Spaces are removed and letters uppercased so that charToByte can look each digit up in
        // an uppercase table; with an odd number of digits, the halving below drops the last one.
        hex = hex.toUpperCase().replaceAll(" ", "");// 全部转成大写字母
        int len = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] ShortUid = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            // The even character supplies the high nibble, shifted left by 4, and the next
            // character supplies the low nibble, e.g. "3C" gives 0x3 << 4 | 0xC = 0x3C.
            ShortUid[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return ShortUid;
    }

    private static byte charToByte(char c) {
        // A character's position in the digit table is its nibble value, so 'A' gives 10.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * byte转字符转
     *
     * @param resultBuff
     * @param startPos
     * @param length
     * @return
     */
    public static String byteArrayToString(byte[] resultBuff, int startPos,
                                           int length) {
        // Clips length so reading stops at the array end; startPos must still be a valid index,
        // because the first byte is read unconditionally.
        if ((startPos + length) > resultBuff.length) {
            length = resultBuff.length - startPos;
        }

        // Output is uppercase two-digit hex separated by single spaces, e.g. {0x0A, 0xFF} from 0
        // with length 2 gives "0A FF".
        String outputStr = String.format("%02X", resultBuff[startPos]);

        for (int i = startPos + 1; i < ((startPos + length)); i++) {
            outputStr += String.format(" %02X", resultBuff[i]);
        }
        return outputStr;
    }

    /**
     * byte转成16进制字符串
     *
     * @param resultBuff
     * @param startPos
     * @param length
     * @return
     */
    public static String byteArrayToHexString(byte[] resultBuff, int startPos,
                                              int length) {
        if ((startPos + length) > resultBuff.length) {
            length = resultBuff.length - startPos;
        }

        // Same as byteArrayToString but without separators, so {0x0A, 0xFF} gives "0AFF";
        // getAuthByte needs this to build one continuous hex string.
        String outputStr = String.format("%02X", resultBuff[startPos]);

        for (int i = startPos + 1; i < ((startPos + length)); i++) {
            outputStr += String.format("%02X", resultBuff[i]);
        }
        return outputStr;
    }

    /**
     * 字符串转字符串数组，将一行字符串，转换成16进制形式的多个字符串
     *
     * @param valString
     * @param splitLength
     * @return
     */
    public static String[] stringToStringArray(String valString, int splitLength) {
        if ((valString == null) || (valString.equals(""))) {
            return null;
        }

        String[] outputString = null;
        List<String> outputStringList = new ArrayList();

        String subString = "";
        int stringLength = 0;

        // Spaces are skipped, and every other character must be a single hex digit, otherwise the
        // whole call returns null. Digits are gathered into chunks of splitLength, and the chunk
        // in progress is flushed at the last character, e.g. "AB CD E" with splitLength 2 gives
        // {"AB", "CD", "E"}.
        for (int i = 0; i < valString.length(); i++) {
            if (valString.charAt(i) != ' ') {
                stringLength += 1;
                Pattern pattern = Pattern.compile("^(([A-F])*([a-f])*(\\d)*)$");
                Matcher matcher = pattern.matcher(valString.substring(i, i + 1));
                if (false == matcher.matches()) {
                    return null;
                }
                subString += valString.substring(i, i + 1);
                if ((stringLength == splitLength) ||
                        ((i == valString.length() - 1) && (subString != null) && !(subString.equals("")))) {
                    outputStringList.add(subString);
                    subString = "";
                    stringLength = 0;
                }
            }
        }
        // Null is also returned when no chunk was collected, such as for input made only of
        // spaces.
        if (outputStringList.size() > 0) {
            outputString = new String[outputStringList.size()];
            for (int i = 0; i < outputStringList.size(); i++) {
                outputString[i] = outputStringList.get(i);
            }
        }

        return outputString;
    }

    /**
     * uid转10进制
     *
     * @param uid
     * @return
     */
    public static String hexUIDtoDecString(byte[] uid) {
        if (uid == null) {
            return null;
        }

        String tagID = null;
        try {
            long id;
            // Reads the first four bytes as an unsigned little-endian number; the long keeps
            // values of 0x80000000 and above positive, e.g. {0x00, 0x01, 0x00, 0x00} gives "256".
            id = ((((((long) (uid[3] & 0xff) << 8) + (uid[2] & 0xff)) << 8) + (uid[1] & 0xff)) << 8)
                    + (uid[0] & 0xff);

            tagID = String.format("%d", id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagID;
    }

    /**
     * 获取数组子集
     *
     * @param array
     * @param startPos
     * @param length   返回长度
     * @return
     */
    public static byte[] getSubArray(byte[] array, int startPos, int length) {
        if (array == null) {
            return null;
        }
        // The range is not checked here: System.arraycopy throws IndexOutOfBoundsException if
        // startPos + length passes the end, and a negative length fails at the allocation.
        byte[] out = new byte[length];
        System.arraycopy(array, startPos, out, 0, length);
        return out;
    }


    /**
     * 判断16进制格式
     *
     * @param string
     * @return
     */
    public static boolean isMacthHexString(String string) {

        // String.matches needs the whole string to match, so spaces or a 0x prefix fail; a null
        // string throws NullPointerException.
        boolean isMacth = string.matches(regex);

        if (isMacth) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断纯数字格式
     *
     * @param string
     * @return
     */
    public static boolean isMacthDecString(String string) {
        boolean isMacth = string.matches(mRegex);
        if (isMacth) {
            return true;
        } else {
            return false;
        }
    }


    public static void showToast(Context context, String msg) {
        // The context argument is not used; the toast is shown with the application context from
        // MyApplication.
        ToastUtil.shortToast(MyApplication.getContext(), msg);
    }

    public static void showToast(Context context, int msgResid) {
        // The passed context is used only to resolve the string resource; the toast still uses the
        // application context.
        ToastUtil.shortToast(MyApplication.getContext(), context.getString(msgResid));
    }

    /**
     * ascll 字符流转字节数组
     *
     * @param asciiStr
     * @return
     */
    public static byte[] ascIIStirngToByteArray(String asciiStr) {
        byte[] out = new byte[0];

        try {
            // Characters outside US-ASCII become the charset's replacement byte '?' rather than
            // failing; the empty array is returned only if the charset lookup throws.
            out = asciiStr.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * 字节数组转整型 低字节在前（手机端）
     *
     * @param value
     * @return
     */
    public static int byteToInt(byte[] value) {
        // Reads two bytes low byte first: {0x34, 0x12} gives 0x1234 = 4660. Valid results lie in
        // 0..65535, so -1 marks a null or wrongly sized array.
        if ((value == null) || (value.length != 2)) {
            return -1;
        } else {
            return (((value[1] & 0xff) << 8) + (value[0] & 0xff));
        }
    }

    /**
     * 字节数组转整型 低字节在后（卡端）
     *
     * @param value
     * @return
     */
    public static int byte2Int(byte[] value) {
        // Same check, but high byte first: {0x12, 0x34} gives 4660.
        if ((value == null) || (value.length != 2)) {
            return -1;
        } else {
            return (((value[0] & 0xff) << 8) + (value[1] & 0xff));
        }
    }

    /**
     * 字节数组转整型 低字节在前
     *
     * @param value
     * @return
     */
    public static int byteTo4Int(byte[] value) {
        // Because + binds tighter than <<, the low-middle byte is added before the last shift,
        // which still yields b3<<24 | b2<<16 | b1<<8 | b0; e.g. {0x78, 0x56, 0x34, 0x12} gives
        // 0x12345678. The result is signed, so a top byte of 0x80 or more gives a negative value.
        if ((value == null) || (value.length != 4)) {
            return -1;
        } else {
            return (((((value[3] & 0xff) << 8) + (value[2] & 0xff)) << 8) + (value[1] & 0xff) << 8) + (value[0] & 0xff);
        }
    }

    public static String getCurrentTime() {
        Date mDate = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        return df.format(mDate);
    }


    /**
     * Returns true when the field holds non-blank text; blank text, after trim, shows msg and
     * returns false, so callers treat false as a failed check.
     */
    public static boolean checkIsEmpty(Context context, EditText editText, String msg) {
        boolean isEmpty = editText.getText().toString().trim().equals("") ? true : false;

        if (isEmpty) {
            Utils.showToast(context, msg);
            return false;
        }

        return true;
    }

    public static boolean checkIsNumber(Context context, EditText editText) {
        // Leading and trailing spaces are ignored; an empty field also fails, because the pattern
        // needs at least one digit.
        if (!Utils.isMacthDecString(editText.getText().toString().trim())) {
            Utils.showToast(context, "请输入数字");
            return false;
        }

        return true;
    }

    public static boolean checkIsHexNumber(Context context, EditText editText) {
        // Accepts hex digits in either case after trimming; empty input fails as well.
        if (!Utils.isMacthHexString(editText.getText().toString().trim())) {
            Utils.showToast(context, "请输入16进制数字");
            return false;
        }

        return true;
    }


    public static String getString(Context context, int resId) {

        return context.getResources().getString(resId);
    }


    public static void sendBroadcast(Context context, Intent intent) {
        // Goes through LocalBroadcastManager, so only receivers registered with it in this process
        // get the intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * 判断是否为IP
     *
     * @param addr
     * @return
     */

    public static boolean matchIp(String addr) {
        boolean flag = false;
        Pattern pattern = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
        Matcher matcher = pattern.matcher(addr);
        flag = matcher.matches();
        return flag;
    }

    public static byte[] longToArray(long targets) {
        long m_value = targets;
        //定义数组的长度，即呈现为字节形式
        byte[] targetsBytes = new byte[4];
        //取低4字节（低位在前），之后反转为高位在前
        for (int count = 0; count < 4; count++) {
            // Takes the low 4 bytes low byte first, then reverses them into big-endian order:
            // 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}. Bits above 32 are dropped.
            targetsBytes[count] = (byte) (m_value & 0xff);
            m_value >>= 8;
        }
        reverseBytes(targetsBytes);
        return targetsBytes;
    }

    public static void reverseBytes(byte[] buf) {
        int s = buf.length;
        // Swaps in place from both ends toward the middle; with an odd length the centre byte
        // stays put, and an empty array is left unchanged.
        for (int i = 0; i < s / 2; i++) {
            byte b = buf[s - 1 - i];
            buf[s - 1 - i] = buf[i];
            buf[i] = b;
        }
    }

    /**
     * int到byte[] 由低位到高位
     *
     * @param i 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] intTo4Byte(int i) {
        // Little-endian: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}, the layout that byte4ToInt
        // reads back.
        byte[] result = new byte[4];
        result[0] = (byte) (i & 0xFF);
        result[1] = (byte) ((i >> 8) & 0xFF);
        result[2] = (byte) ((i >> 16) & 0xFF);
        result[3] = (byte) ((i >> 24) & 0xFF);
        return result;
    }

    /**
     * int到byte[] 由低位到高位
     *
     * @param i 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] intTo2Byte(int i) {
        // Keeps only the low 16 bits, low byte first, matching byte2ToInt; 70000 (0x11170) becomes
        // {0x70, 0x11}.
        byte[] result = new byte[2];
        result[0] = (byte) (i & 0xFF);
        result[1] = (byte) ((i >> 8) & 0xFF);
        return result;
    }

    /**
     * byte[]转int 低字节在前
     *
     * @param value 字节数组
     * @return 整型
     */
    public static int byte2ToInt(byte[] value) {
        if ((value == null) || (value.length != 2)) {
            return -1;
        } else {
            // Same little-endian decoding as byteToInt, returning -1 for null or any length other
            // than two.
            return (((value[1] & 0xff) << 8) + (value[0] & 0xff));
        }
    }

    public static int byte4ToInt(byte[] value) {
        if ((value == null) || (value.length != 4)) {
            return -1;
        } else {
            // Identical to byteTo4Int and the inverse of intTo4Byte; {0xFF, 0xFF, 0xFF, 0xFF} also
            // decodes to -1, the same value returned for bad input.
            return (((((value[3] & 0xff) << 8) + (value[2] & 0xff)) << 8) + (value[1] & 0xff) << 8) + (value[0] & 0xff);
        }
    }


    /**
     * byte[]转long 高字节在前
     *
     * @param target
     * @return long值
     */
    public static long byteArrayToLong(byte[] target) {
        long targets = 0;
        if (target == null || target.length != 4) {
            return targets;
        } else {
            // Reads big-endian and stays unsigned through the long: {0xFF, 0xFF, 0xFF, 0xFF} gives
            // 4294967295, reversing longToArray. Null or non-four-byte input yields 0.
            targets = (long) (target[0] & 0xff);
            for (int i = 1; i < target.length; i++) {
                targets = (targets << 8) + (long) (target[i] & 0xff);
            }
            return targets;
        }
    }


    //对数据进行DES加密，取结果生成授权码
    public static byte[] getAuthByte(Date date) throws Exception {

        // A new Random on each call supplies one byte, so the same date and device ID can give
        // different codes.
        Random rand = new Random();
        int randNum = rand.nextInt();
        byte randByte[] = new byte[1];
        randByte[0] = (byte) randNum;

        byte cardID[] = GlobalValue.globalDeviceID;

        byte mul_source[];

        String key;
        // The hex text is the random byte, then the device ID bytes, then a tail: a fixed hex tail
        // when date is null, otherwise five BCD date-time bytes followed by six zero bytes.
        if (null == date) {
            key = byteArrayToHexString(randByte, 0, randByte.length) +
                    byteArrayToHexString(cardID, 0, cardID.length) +
                    "5E0B708000000000000000";
        } else {
            key = byteArrayToHexString(randByte, 0, randByte.length) +
                    byteArrayToHexString(cardID, 0, cardID.length) +
                    dataTimeToBCDCode(date) +
                    "000000000000";
        }
        // hexStringToBytes turns the text back into bytes for DESUtils.encryptMode, which receives
        // a 16-byte key.
        mul_source = hexStringToBytes(key);
        // DES密钥占位，需填入实际密钥
        byte[] lenData = DESUtils.encryptMode(mul_source, new byte[]{0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00});

        Log.d("Utils", byteArrayToHexString(lenData, 0, lenData.length));

        //取加密结果的第16字节做授权码
        byte[] md5len = new byte[]{lenData[15]};

        return md5len;
    }

    /**
     * 数字转为两位BCD码对应16进制数字
     *
     * @param num
     * @return
     */
    public static String intToBcdCode(int num) {

        // Packs a value in 0–99 as two decimal digits in one byte: 25 gives high 2 and low 5, so
        // the byte is 0x25 and the text is "25".
        byte highByte = (byte) (num / 10);

        byte lowByte = (byte) (num % 10);

        byte byteData = (byte) (highByte << 4 | lowByte);

        String hex = String.format("%02X", byteData);

        return hex;
    }

    /**
     * 日期时间（年月日时分）转BCD码字符串
     *
     * @param date
     * @return
     */
    public static String dataTimeToBCDCode(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Produces ten hex characters, two per field: the year minus 2000, the month plus 1
        // because Calendar months start at 0, then day, hour and minute, all in the default time
        // zone.
        return intToBcdCode(calendar.get(Calendar.YEAR) - 2000) +
                intToBcdCode(calendar.get(Calendar.MONTH) + 1) +
                intToBcdCode(calendar.get(Calendar.DAY_OF_MONTH)) +
                intToBcdCode(calendar.get(Calendar.HOUR_OF_DAY)) +
                intToBcdCode(calendar.get(Calendar.MINUTE));
    }

    public static int dp2px(Context mContext, float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取屏幕的宽度像素
     *
     * @return
     */
    public static int getScreenWidth(Context mContext) {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }
}
