/*
 * Converts between Unix timestamps in seconds and formatted date strings, using the default time
 * zone.
 */
package com.belrotia.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * 获得当前时间戳到 秒
     * @return
     */
    public static int getNowTimeStamp() {
        long now = System.currentTimeMillis() / 1000;
        // The int cast keeps the seconds count only while it fits in 31 bits.
        return (int) now;
    }

    /**
     * 时间戳转换成日期格式字符串
     *
     * @param seconds
     * @param format
     * @return
     */
    public static String TimeStamp2Date(String seconds, String format) {
        try {
            // A non-numeric string or a bad pattern ends in the catch, and an empty string is
            // returned.
            Date date = new Date(Long.valueOf(seconds) * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat(format);

            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 时间戳格式
     *
     * @param timestamp
     * @return
     */
    public static String TimeStamp2Date(int timestamp) {
        // The long factor keeps the product from overflowing int; 1700000000 * 1000 would wrap as
        // int.
        Date date = new Date(timestamp * (long) 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return sdf.format(date);
    }

}
