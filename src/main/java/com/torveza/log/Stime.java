/*
 * Date and duration formatting helpers. Every format and parse call goes through one shared
 * SimpleDateFormat, setting its pattern and using it inside a single lock on that object, so a
 * concurrent call cannot swap the pattern in between. Parse failures return a fallback value
 * instead of throwing. The duration helpers round milliseconds to whole seconds before splitting
 * them into hours, minutes and seconds, and toStr rebuilds an English month-name date string into
 * numeric form with getMonth.
 */
package com.torveza.log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Stime {

    /**
     * 日期格式:2017-11-06 14:19:51.473
     */
	public static final String DF_01 = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * 2017-11-06_14-19-51_473
     */
	public static final String DF_011 = "yyyy-MM-dd_HH-mm-ss_SSS";

    /**
     * 日期格式:2017-11-06 14:19:51
     */
    public static final String DF_02 = "yyyy-MM-dd HH:mm:ss";
    /**
     * 2017-11-06 14-19-51
     */
    public static final String DF_021 = "yyyy-MM-dd HH-mm-ss";
    /**
     * 2017-1-6 14-19-51
     */
    public static final String DF_022 = "yyyy-M-d H-mm-ss";
    /**
     * Parentheses are not pattern letters, so they appear as-is around the output; the leading
     * underscore of DF_024 is copied the same way.
     */
    public static final String DF_023 = "(yyyy-MM-dd_HH-mm-ss)";
    public static final String DF_024 = "_yyyyMMdd-HHmmss";
    public static final String DF_025 = "yyyy-MM-dd-HH-mm-ss";
    public static final String DF_026 = "yyyy-MM-dd_HH-mm-ss";
    /**
     * Same pattern as DF_04.
     */
    public static final String DF_027 = "yyyyMMddHHmmss";

    /**
	 * 日期格式:2017-11-06 14:19
	 */
	public static final String DF_03 = "yyyy-MM-dd HH:mm";
    /**
     * 没有中划线分隔的日期 	20171106141951
     */
	public static final String DF_04 = "yyyyMMddHHmmss";
    /**
     * 日期格式 	11-06 14:19
     */
	public static final String DF_05 = "MM-dd HH:mm";
    /**
     * 日期格式 	2017-11-06
     */
	public static final String DF_06 = "yyyy-MM-dd";
    /**
     * 日期格式 	17-11-06
     */
	public static final String DF_061 = "yy-MM-dd";
    /**
     * 日期格式 	17-11-6
     */
	public static final String DF_062 = "yy-M-d";
    /**
     * 日期格式 	2017年11月
     */
	public static final String DF_063 = "yyyy年MM月";
    /**
     * 日期格式 	20171106
     */
	public static final String DF_064 = "yyyyMMdd";
    /**
     * 时间格式:14:19:51
     */
	public static final String DF_07 = "HH:mm:ss";
    /**
     * 时间格式:14:19
     */
	public static final String DF_08 = "HH:mm";
    /**
     * Hour without a leading zero, so nine o'clock prints as 9:05 rather than 09:05.
     */
    public static final String DF_081 = "H:mm";


	/**
	 * Shared by every method here; SimpleDateFormat keeps internal state and is not thread-safe,
	 * hence each use holds its lock. It uses the default locale and time zone.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat();

	/**
	 * 将指定格式的当前时间转换成字符串
	 *
	 * @param format
	 * @return
	 */
	public static String format(String format) {
		synchronized (sdf) {
			sdf.applyPattern(format);
			return sdf.format(new Date());
		}
	}

	/**
	 * 指定时间转换成字符串
	 *
	 * @param time
	 * @param format
	 * @return
	 */
	public static String format(Date time, String format) {
		synchronized (sdf) {
			sdf.applyPattern(format);
			return sdf.format(time);
		}
	}

	/**
	 * 指定时间转换成字符串
	 *
	 * @param time
	 * @param format
	 * @return
	 */
	public static String format(long time, String format) {
		synchronized (sdf) {
			sdf.applyPattern(format);
			// The millisecond value is wrapped in a Date, so with DF_07 the result is the local
			// clock time of that instant.
			return sdf.format(new Date(time));
		}
	}

	/**
	 * 将字符串转换指定时间类型
	 *
	 * @param source
	 * @param format
	 * @return
	 */
	public static Date parse(String source, String format) {
		// An unparseable source yields the current time rather than an exception.
		try {
			synchronized (sdf) {
				sdf.applyPattern(format);
				return sdf.parse(source);
			}
		} catch (ParseException e) {
			return new Date();
		}
	}

	/**
	 * 将字符串转换指定时间类型,并返回毫秒值
	 *
	 * @param source
	 * @param format
	 * @return
	 */
	public static long turn(String source, String format) {
		// Returns -1 for an unparseable source, otherwise milliseconds since the epoch.
		try {
			synchronized (sdf) {
				sdf.applyPattern(format);
				return sdf.parse(source).getTime();
			}
		} catch (ParseException e) {
			return -1;
		}
	}

	/**
	 * 获取今天开始时间
	 *
	 * @return
	 */
	public static long getTodayStartTime() {
		// Local midnight at the start of the current day in the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);        //时
		calendar.set(Calendar.MINUTE, 0);    //分
		calendar.set(Calendar.SECOND, 0);    //秒
		calendar.set(Calendar.MILLISECOND, 0);    //毫秒
		return calendar.getTimeInMillis();
	}

	/**
	 * 获取今天结束时间
	 *
	 * @return
	 */
	public static long getTodayEndTime() {
		// Last millisecond of the current local day, 23:59:59.999.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);    //时
		calendar.set(Calendar.MINUTE, 59);    //分
		calendar.set(Calendar.SECOND, 59);    //秒
		calendar.set(Calendar.MILLISECOND, 999);    //毫秒
		return calendar.getTimeInMillis();
	}

	/**
	 * 时间格式转换
	 *
	 * @param duration
	 * @return
	 */
	public static String turnDuration(long duration) {
		// Rounds half up to whole seconds, so 1499 ms gives 1 and 1500 ms gives 2. Under a minute
		// prints like 45'', under an hour prints unpadded minutes and seconds (125 s gives 2'5''),
		// and a total of an hour or more, or below zero, prints just the second count.
		long time = duration / 1000 + (duration % 1000 >= 500 ? 1 : 0);
		if (time >= 0 && time <= 59) {// 00''~59''
			return time + "''";

		} else if (time >= 60 && time <= 3599) {// 01:00''~59:59''
			return time / 60 + "'" + time % 60 + "''";

		} else {
			return "" + time;
		}
	}

	public static String toDuration(long duration) {
		// Always returns hours:minutes:seconds with two-digit padding; 3725000 ms rounds to 3725 s
		// and prints 01:02:05. Hours above 99 print with more digits.
		long time = duration / 1000 + (duration % 1000 >= 500 ? 1 : 0);
		if (time >= 0 && time <= 59) {// 00''~59''
			StringBuilder builder = new StringBuilder();
			builder.append("00:00:");
			builder.append(time > 9 ? "" : "0");
			builder.append(time);
			return builder.toString();

		} else if (time >= 60 && time <= 3599) {// 01:00''~59:59''
			long temp1 = time / 60, temp2 = time % 60;
			StringBuilder builder = new StringBuilder();
			builder.append("00:");
			builder.append(temp1 > 9 ? "" : "0");
			builder.append(temp1);
			builder.append(":");
			builder.append(temp2 > 9 ? "" : "0");
			builder.append(temp2);
			return builder.toString();

		} else {
			long temp1 = time / 3600, temp2 = time % 3600 / 60, temp3 = time % 60;
			StringBuilder builder = new StringBuilder();
			builder.append(temp1 > 9 ? "" : "0");
			builder.append(temp1);
			builder.append(":");
			builder.append(temp2 > 9 ? "" : "0");
			builder.append(temp2);
			builder.append(":");
			builder.append(temp3 > 9 ? "" : "0");
			builder.append(temp3);
			return builder.toString();
		}
	}

	public static String toAudioTime(long duration) {
		// Like toDuration but drops the hour field below one hour: 9 s prints 00:09, 75 s prints
		// 01:15, and 3725 s prints 01:02:05.
		long time = duration / 1000 + (duration % 1000 >= 500 ? 1 : 0);
		if (time >= 0 && time <= 59) {// 00''~59''
			StringBuilder builder = new StringBuilder();
			builder.append("00:");
			builder.append(time > 9 ? "" : "0");
			builder.append(time);
			return builder.toString();

		} else if (time >= 60 && time <= 3599) {// 01:00''~59:59''
			long temp1 = time / 60, temp2 = time % 60;
			StringBuilder builder = new StringBuilder();
			builder.append(temp1 > 9 ? "" : "0");
			builder.append(temp1);
			builder.append(":");
			builder.append(temp2 > 9 ? "" : "0");
			builder.append(temp2);
			return builder.toString();

		} else {
			long temp1 = time / 3600, temp2 = time % 3600 / 60, temp3 = time % 60;
			StringBuilder builder = new StringBuilder();
			builder.append(temp1 > 9 ? "" : "0");
			builder.append(temp1);
			builder.append(":");
			builder.append(temp2 > 9 ? "" : "0");
			builder.append(temp2);
			builder.append(":");
			builder.append(temp3 > 9 ? "" : "0");
			builder.append(temp3);
			return builder.toString();
		}
	}

	/**
	 * 将字符串的日期类型转换yyyy-MM-dd HH:mm
	 *
	 * @param dateStr
	 * @return
	 */
	public static String toStr(String dateStr) {
		// Expects an English month abbreviation, the day, a comma, one space, a four-digit year,
		// then the time and a trailing space plus AM or PM; the year is the four characters after
		// the comma and space, and the day is copied unpadded as given.
		StringBuilder date = new StringBuilder();
		int index1 = dateStr.indexOf(",");
		date.append(dateStr.substring(index1 + 2, index1 + 6));// 年
		date.append("-");
		// Month and day come from the text before the comma, split on single spaces.
		String[] ms = dateStr.substring(0, index1).split(" ");
		date.append(getMonth(ms[0]));
		date.append("-");
		date.append(ms[1]);// 月、日
		// Only a trailing "PM" selects the afternoon branch; any other ending is handled as AM.
		if ("PM".equals(dateStr.substring(dateStr.length() - 2))) {
			String time = dateStr.substring(index1 + 6, dateStr.length() - 3);
			date.append(" ");
			// For PM, the two-digit hour after the leading space gets 12 added, e.g. "02" becomes
			// 14, and "12" (noon) stays 12. A one-digit hour would not parse here.
			date.append(Integer.valueOf(time.substring(1, 3)).intValue() % 12 + 12);// 小时
			date.append(time.substring(3));// 分钟
		} else {
			// For AM, the time is kept as it stands, including its leading space, which separates
			// it from the date; only midnight's hour "12" becomes "00".
			String time = dateStr.substring(index1 + 6, dateStr.length() - 3);
			date.append(time.startsWith(" 12") ? " 00" + time.substring(3) : time);
		}
		return date.toString();
	}

	/**
	 * 将标准时间转换毫秒值
	 *
	 * @param timeStr
	 * @return
	 */
	public static long toIStr(String timeStr) {
		if (timeStr == null) {
			return System.currentTimeMillis();
		}
		// Uses the legacy Date(String) parser, which throws IllegalArgumentException on an
		// unparseable string.
		return new Date(timeStr).getTime();
	}

	/**
	 * 将标准时间转换yyyy-MM-dd HH:mm:ss 格式的字符串
	 *
	 * @param timeStr
	 * @return
	 */
	public static String turnDate(String timeStr) {
		if (timeStr == null) {
			// Null formats the current time instead.
			return format(DF_02);
		}
		return format(new Date(timeStr), DF_02);
	}

	/**
	 * 将月转换成数字
	 *
	 * @param month
	 * @return
	 */
	private static String getMonth(String month) {
		// Matching is case-sensitive on English three-letter abbreviations; anything unmatched,
		// including null, becomes "12".
		if ("Jan".equals(month)) {
			return "01";
		} else if ("Feb".equals(month)) {
			return "02";
		} else if ("Mar".equals(month)) {
			return "03";
		} else if ("Apr".equals(month)) {
			return "04";
		} else if ("May".equals(month)) {
			return "05";
		} else if ("Jun".equals(month)) {
			return "06";
		} else if ("Jul".equals(month)) {
			return "07";
		} else if ("Aug".equals(month)) {
			return "08";
		} else if ("Sep".equals(month)) {
			return "09";
		} else if ("Oct".equals(month)) {
			return "10";
		} else if ("Nov".equals(month)) {
			return "11";
		} else {
			return "12";
		}
	}

}
