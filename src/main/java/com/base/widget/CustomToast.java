/*
 * Builds the toast's view in code rather than from the platform layout. Text goes into that view,
 * and makeText mirrors Toast.makeText but returns this type.
 */
package com.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with its own dark rounded text view, whose text can be changed while it shows.
 */
public class CustomToast extends Toast {

	private final TextView textView;

	public CustomToast(Context context) {
		super(context);
		// Density turns dp into pixels, e.g. at density 2 the padding is 48 px across and 24 px
		// down.
		float dp = context.getResources().getDisplayMetrics().density;
		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int pad = (int) (12 * dp);
		textView.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(6 * dp);
		// GradientDrawable gives the translucent black fill with rounded corners.
		textView.setBackgroundDrawable(bg);
		setView(textView);
	}

	public static CustomToast makeText(Context context, String text, int duration) {
		CustomToast toast = new CustomToast(context);
		toast.setText(text);
		toast.setDuration(duration);
		return toast;
	}

	/**
	 * Because it takes a String, this overload is picked over Toast.setText(CharSequence) for
	 * String arguments, so the text reaches this view.
	 */
	public void setText(String text) {
		textView.setText(text);
	}
}
