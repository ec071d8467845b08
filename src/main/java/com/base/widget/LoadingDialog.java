/*
 * Shows a small modal box, built entirely in code, holding a spinner, a hidden icon slot and one
 * line of text on a dark rounded background, in an untitled dialog whose own window is
 * see-through. setLoadingText and setCompleteText switch between spinner and icon, and both pass
 * their text to setText, which hides the text view when the text is null or empty. Touches outside
 * do not cancel it. A cancel reaches the listener held in onBackCancelListener through the
 * dialog's own cancel listener.
 */
package com.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading spinner with a line of text. Back cancels it and calls the OnBackCancelListener, so
 * the screen can cancel the request it waits for. complete() swaps the spinner for an icon.
 */
public class LoadingDialog extends Dialog {

	public interface OnBackCancelListener {
		void onBackCancel(DialogInterface dialog);
	}

	private final ProgressBar progressBar;
	private final ImageView iconView;
	private final TextView textView;
	private OnBackCancelListener onBackCancelListener;

	public LoadingDialog(Context context) {
		super(context);
		// Must run before setContentView below; asking for a window feature after content is set
		// makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sizes below are in dp and scaled by density: at density 2 the 16dp padding is 32px and
		// the minimum width is 240px.
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int pad = (int) (16 * dp);
		box.setPadding(pad, pad, pad, pad);
		box.setMinimumWidth((int) (120 * dp));
		GradientDrawable bg = new GradientDrawable();
		// Alpha 0xCC makes the black background about 80% opaque.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * dp);
		box.setBackgroundDrawable(bg);
		progressBar = new ProgressBar(context);
		box.addView(progressBar);
		iconView = new ImageView(context);
		// Starts hidden; only setCompleteText with a non-null icon shows it.
		iconView.setVisibility(View.GONE);
		box.addView(iconView);
		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setPadding(0, (int) (8 * dp), 0, 0);
		box.addView(textView);
		setContentView(box);
		// Clears the default dialog frame so only the rounded box is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// With outside taps off, a cancel comes from the back key or a cancel() call by code.
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The field is read when the cancel happens, so a listener set after show() is
				// still called; with none set, cancelling only closes the dialog.
				if (onBackCancelListener != null) {
					onBackCancelListener.onBackCancel(dialog);
				}
			}
		});
	}

	/** Shows the spinner and text (none when text is empty). */
	public void setLoadingText(String text) {
		progressBar.setVisibility(View.VISIBLE);
		iconView.setVisibility(View.GONE);
		setText(text);
	}

	/** Shows icon (if any) and text in place of the spinner. */
	public void setCompleteText(String text, Drawable icon) {
		progressBar.setVisibility(View.GONE);
		iconView.setImageDrawable(icon);
		iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
		setText(text);
	}

	private void setText(String text) {
		textView.setText(text);
		textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setOnBackCancelListener(OnBackCancelListener listener) {
		this.onBackCancelListener = listener;
	}

	/**
	 * Same as setOnBackCancelListener; each call replaces the previous listener.
	 */
	public void setBackCancelListener(OnBackCancelListener listener) {
		setOnBackCancelListener(listener);
	}
}
