package com.base.util.date;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具. Times are the server's text, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or
 * "yyyy-MM-dd".
 */
public class DateUtils {

	private static final String[] TIME_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	public static DateFormat getDateFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault());
	}

	/**
	 * 当前时间, formatted with pattern.
	 */
	public static String format(String pattern) {
		return getDateFormat(pattern).format(new Date());
	}

	public static String formatNow(String pattern) {
		return format(pattern);
	}

	public static String formatCurrentTime(String pattern) {
		return format(pattern);
	}

	public static String formatDate(String pattern) {
		return format(pattern);
	}

	public static String getCurrentDate(String pattern) {
		return format(pattern);
	}

	/**
	 * The time text in another pattern; text that is no time is returned as it is.
	 */
	public static String format(String time, String pattern) {
		Date date = parse(time);
		return date == null ? time : getDateFormat(pattern).format(date);
	}

	public static boolean isValidDate(String time) {
		return parse(time) != null;
	}

	/**
	 * Negative when time1 is before time2, positive when after, 0 when equal or either is no time.
	 */
	public static int compareDates(String time1, String time2) {
		Date date1 = parse(time1);
		Date date2 = parse(time2);
		return date1 == null || date2 == null ? 0 : date1.compareTo(date2);
	}

	/**
	 * 显示时间. With an empty pattern: "HH:mm" today, "MM-dd HH:mm" this year, else
	 * "yyyy-MM-dd HH:mm"; otherwise the time in pattern. Text that is no time is returned as it is.
	 */
	public static String formatTime(String time, String pattern) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		if (pattern != null && pattern.length() > 0) {
			return getDateFormat(pattern).format(date);
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		return getDateFormat(pattern).format(date);
	}

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		for (String pattern : TIME_PATTERNS) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
				format.setLenient(false);
				return format.parse(time.trim());
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}
}
