/*
 * Builds the bar in code, not from a layout: one RelativeLayout held in barView, 48dp high, with
 * the left button pinned to the left edge, the right button to the right edge and the title
 * centred. Every setter first calls getBar and then changes one of the three views; the alias
 * methods route to setLeftButton, setRightButton or setTitle. Both buttons stay hidden until a
 * setter gives them text or an icon, and onCreateView returns the same cached bar each time, so
 * earlier settings survive a rebuilt view.
 */
package com.base.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar of a screen: a left button (icon or text), a title and a right button (text or
 * icon), each with its listener. Screens put it in their layout and set it up after
 * findFragmentById; sizes are in pixels.
 */
public class ActionBarFragment extends Fragment {

	/**
	 * The four listener types add nothing to View.OnClickListener; the setters' parameter types
	 * only name which part of the bar a listener is meant for.
	 */
	public interface OnActionBarClickListener extends View.OnClickListener {
	}

	public interface OnActionBarRightClickListener extends View.OnClickListener {
	}

	public interface OnActionBarTextClickListener extends View.OnClickListener {
	}

	public interface OnTitleClickListener extends View.OnClickListener {
	}

	private RelativeLayout barView;
	private TextView leftView;
	private TextView titleView;
	private TextView rightView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached bar is reused when the fragment's view is made again, and a view still
		// attached to its old parent can't be added to a new one, so it is detached first.
		View bar = getBar();
		if (bar.getParent() != null) {
			((ViewGroup) bar.getParent()).removeView(bar);
		}
		return bar;
	}

	/** The bar's views, made on first use, so setters work before the view is attached. */
	private RelativeLayout getBar() {
		if (barView == null) {
			// Needs the fragment attached, since the context and density come from getActivity().
			// Sizes below are dp times density, truncated: density 2.0 gives a 96 px bar and
			// button minimum, 24 px side padding and a 400 px title cap, while 1.5 gives 72 px.
			Context context = getActivity();
			float dp = context.getResources().getDisplayMetrics().density;
			barView = new RelativeLayout(context);
			barView.setBackgroundColor(Color.WHITE);
			barView.setMinimumHeight((int) (48 * dp));
			leftView = newButton(context, dp);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) (48 * dp));
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			barView.addView(leftView, lp);
			rightView = newButton(context, dp);
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (48 * dp));
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			barView.addView(rightView, lp);
			// The title is centred on the whole bar, not between the buttons, so the 200dp width
			// cap with end ellipsis is what limits how far a long title reaches toward them.
			titleView = new TextView(context);
			titleView.setTextColor(0xFF333333);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setSingleLine(true);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setMaxWidth((int) (200 * dp));
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			barView.addView(titleView, lp);
		}
		return barView;
	}

	private static TextView newButton(Context context, float dp) {
		TextView button = new TextView(context);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xFF333333);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		button.setMinWidth((int) (48 * dp));
		button.setPadding((int) (12 * dp), 0, (int) (12 * dp), 0);
		button.setVisibility(View.GONE);
		return button;
	}

	/**
	 * Text and icon replace each other: icon setters pass null text, which empties the label, and
	 * text setters pass icon 0, which removes any left drawable. Either way the button becomes
	 * visible and the listener replaces the previous one.
	 */
	private static void setButton(TextView button, String text, int iconRes, View.OnClickListener listener) {
		button.setText(text);
		button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}

	// ---- left ----

	public void setLeftButton(int iconRes, OnActionBarClickListener listener) {
		getBar();
		setButton(leftView, null, iconRes, listener);
	}

	public void setLeftButton(String text, OnActionBarTextClickListener listener) {
		getBar();
		setButton(leftView, text, 0, listener);
	}

	public void setLeftBtn(int iconRes, OnActionBarClickListener listener) {
		setLeftButton(iconRes, listener);
	}

	public void setBtnLeft(int iconRes, OnActionBarClickListener listener) {
		setLeftButton(iconRes, listener);
	}

	public void setBackButton(int iconRes, OnActionBarClickListener listener) {
		setLeftButton(iconRes, listener);
	}

	public void setLeftIcon(int iconRes, OnActionBarClickListener listener) {
		setLeftButton(iconRes, listener);
	}

	/** Applies a text appearance style to the left button. */
	public void setLeftButtonStyle(int styleRes) {
		getBar();
		// Attributes the style defines replace the 15sp size and grey colour newButton set.
		TextViewCompat.setTextAppearance(leftView, styleRes);
	}

	// ---- right ----

	public void setRightButton(String text, OnActionBarRightClickListener listener) {
		getBar();
		setButton(rightView, text, 0, listener);
	}

	public void setRightButton(int iconRes, OnActionBarRightClickListener listener) {
		getBar();
		setButton(rightView, null, iconRes, listener);
	}

	public void setRightBtn(String text, OnActionBarRightClickListener listener) {
		setRightButton(text, listener);
	}

	public void setRightText(String text, OnActionBarRightClickListener listener) {
		setRightButton(text, listener);
	}

	public void setRightIcon(int iconRes, OnActionBarRightClickListener listener) {
		setRightButton(iconRes, listener);
	}

	/** Applies a text appearance style to the right button. */
	public void setRightButtonStyle(int styleRes) {
		getBar();
		TextViewCompat.setTextAppearance(rightView, styleRes);
	}

	/** Aligns the right button's content by a Gravity value (e.g. Gravity.RIGHT). */
	public void setRightButtonMode(int gravity) {
		getBar();
		// CENTER_VERTICAL is ORed in so a horizontal value keeps the content vertically centred,
		// e.g. Gravity.RIGHT becomes RIGHT|CENTER_VERTICAL.
		rightView.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	public void setRightMargin(int px) {
		// The cast holds because getBar added rightView with RelativeLayout.LayoutParams;
		// requestLayout makes the changed margin take effect.
		getBar();
		((RelativeLayout.LayoutParams) rightView.getLayoutParams()).rightMargin = px;
		rightView.requestLayout();
	}

	public void setRightPadding(int left, int top, int right, int bottom) {
		getBar();
		rightView.setPadding(left, top, right, bottom);
	}

	public void setRightTextSize(int px) {
		getBar();
		rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}

	/**
	 * This sizes the right button, not the title; setTitleTextSize sizes the title.
	 */
	public void setTextSize(int px) {
		setRightTextSize(px);
	}

	public void setRightVisibility(int visibility) {
		getBar();
		rightView.setVisibility(visibility);
	}

	// ---- title ----

	public void setTitle(String title) {
		getBar();
		titleView.setText(title);
	}

	public void setTitle(int stringRes) {
		getBar();
		titleView.setText(stringRes);
	}

	public void setTitleName(String title) {
		setTitle(title);
	}

	public void setTitleResource(int stringRes) {
		setTitle(stringRes);
	}

	public void setTitleTextSize(int px) {
		getBar();
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}

	/** Sets the title and makes it clickable. */
	public void setClickableTitle(String title, OnTitleClickListener listener) {
		setTitle(title);
		// The listener stays on the title across later setTitle calls until another one is set
		// here.
		titleView.setOnClickListener(listener);
	}
}
