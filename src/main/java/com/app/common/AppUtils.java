/*
 * Static helpers with no shared state: an integer flag read through the inherited config lookup,
 * an age string computed from a yyyy-MM-dd birthday, showing or hiding the soft keyboard through
 * the application's InputMethodManager, and dp-to-pixel conversion.
 */
package com.app.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.app.LookApplication;
import com.base.util.PermissionUtil;
import com.base.util.date.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class AppUtils extends PermissionUtil {

	/**
	 * Returns 0 when the config value is missing, empty or not an integer, so "1" gives 1 and "x"
	 * gives 0 after the stack trace is printed.
	 */
	public static int getHasWxpay() {

		String hasWxpay = getConfigValue("hasWxpay");
		int ret = 0;
		if (!TextUtils.isEmpty(hasWxpay)) {
			try {
				ret = Integer.valueOf(hasWxpay);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Returns "" when the text does not parse as yyyy-MM-dd, and throws IllegalArgumentException
	 * for a birthday later than now. The age is the year difference, lowered by one until this
	 * year's birthday arrives. For a birth on month 6 day 15, 24 years before the current year,
	 * day 10 of month 6 gives "23" and day 15 gives "24".
	 */
	public static String getAgeFromBirthday(String bir) {

		Date born = null;
		try {
			born = DateUtils.getDateFormat("yyyy-MM-dd").parse(bir);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (born == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		if (now.getTime().before(born)) {
			throw new IllegalArgumentException("出生时间大于当前时间!");
		}
		int yearNow = now.get(Calendar.YEAR);
		int monthNow = now.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = now.get(Calendar.DAY_OF_MONTH);

		now.setTime(born);

		int yearBorn = now.get(Calendar.YEAR);
		int monthBorn = now.get(Calendar.MONTH) + 1;
		int dayOfMonthBorn = now.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - yearBorn;
		if (age < 0) {
			age = Math.abs(age);
		}

		if (monthNow > monthBorn) {
			return age + "";
		}

		if (monthNow == monthBorn) {
			if (dayOfMonthNow < dayOfMonthBorn) {
				age--;
			}
		} else {
			age--;
		}

		return age + "";

	}

	public static final String[] zodiacNames = { "水瓶座", "双鱼座", "牡羊座", "金牛座",
			"双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };
	public static final int[] zodiacStartDays = { 20, 19, 21, 21, 21, 22, 23,
			23, 23, 23, 22, 22 };

	/**
	 * 隐藏输入法
	 * 
	 * @param editText
	 *            任意输入框
	 */
	public static void hideKeyboard(EditText editText) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) LookApplication
					.getInstance().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(),
					0);
		}
	}

	/**
	 * 显示软键盘
	 * 
	 * @param editText
	 *            输入框
	 */
	public static void showKeyboard(EditText editText) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) LookApplication
					.getInstance().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * 根据屏幕密度转换像素值
	 * 
	 * @param context
	 *            上下文
	 * @param dp
	 *            dp数值
	 * @return int 像素值
	 */
	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5 px instead of 4.
		float scaledDensity = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scaledDensity + 0.5f);
	}

}
