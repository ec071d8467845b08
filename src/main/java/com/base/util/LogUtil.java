/*
 * Every public method ends in one of log, info, warn, error or logException, and each of those
 * tests DEBUG alone before writing; the other overloads differ only in name, level and whether
 * they take a tag.
 */
package com.base.util;

import android.util.Log;

/**
 * 日志工具: writes to the Android log while the switch is on. BaseApplication sets the switch
 * from isLogEnabled() when the app starts; the five flags are one switch under the names the
 * callers read.
 */
public class LogUtil {
	public static boolean DEBUG = false;
	public static boolean debug = false;
	public static boolean debugEnabled = false;
	public static boolean enabled = false;
	public static boolean isDebug = false;

	/**
	 * Tag for the overloads that take none; warn and logException always use it.
	 */
	private static final String TAG = "look";

	public static void setEnabled(boolean on) {
		// The chained assignment runs right to left, giving all five flags the same value.
		DEBUG = debug = debugEnabled = enabled = isDebug = on;
	}

	public static void log(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf writes a null message as the text null.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void d(String tag, String msg) {
		log(tag, msg);
	}

	public static void d(String msg) {
		log(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		log(tag, msg);
	}

	public static void debug(String msg) {
		log(TAG, msg);
	}

	public static void logDebug(String msg) {
		log(TAG, msg);
	}

	public static void trace(String msg) {
		log(TAG, msg);
	}

	public static void print(String msg) {
		log(TAG, msg);
	}

	public static void logTagged(String tag, String msg) {
		log(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void info(String msg) {
		info(TAG, msg);
	}

	public static void i(String msg) {
		info(TAG, msg);
	}

	public static void logInfo(String msg) {
		info(TAG, msg);
	}

	public static void logMessage(String msg) {
		info(TAG, msg);
	}

	public static void warn(String msg) {
		if (DEBUG) {
			Log.w(TAG, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void logException(Exception e) {
		if (DEBUG) {
			// Passing e as well adds its stack trace after the exception's toString text.
			Log.e(TAG, String.valueOf(e), e);
		}
	}

	public static void logError(Exception e) {
		logException(e);
	}
}
