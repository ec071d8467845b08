/*
 * A DialogFragment that keeps its notification in the arguments Bundle, so it survives the
 * fragment being recreated. setButtons stores the button texts both in a field and in the
 * arguments, but keeps the listener only in a field. onCreateView builds the title (if there is
 * one), the message and an equal-width row of buttons from those texts. A click goes to the
 * listener, or only dismisses when there is none. A cancel runs the base handling first, then the
 * listener's onCancel.
 */
package com.base.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.model.BCNotification;

import java.util.ArrayList;

/**
 * Shows a {@link BCNotification}: its title, its message and one button per button text. A button
 * calls the listener with its index; cancelling (back) calls onCancel.
 */
public class NotificationDialog extends DialogFragment {

	public interface NotificationClickListener {
		void OnClick(NotificationDialog dialog, BCNotification notif, View view, int position);

		void onCancel(NotificationDialog dialog);
	}

	/**
	 * Keys into the arguments Bundle; newInstance writes the first, and setButtons the second.
	 */
	private static final String ARG_NOTIFICATION = "notification";
	private static final String ARG_BUTTONS = "buttons";

	private ArrayList<String> buttons;
	private NotificationClickListener listener;

	public static NotificationDialog newInstance(BCNotification notification) {
		NotificationDialog dialog = new NotificationDialog();
		Bundle args = new Bundle();
		args.putSerializable(ARG_NOTIFICATION, notification);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * getArguments() is null unless setArguments ran, so this needs an instance made by
	 * newInstance. The listener is not saved, so after recreation the buttons only dismiss.
	 */
	public void setButtons(ArrayList<String> buttons, NotificationClickListener listener) {
		this.buttons = buttons;
		this.listener = listener;
		getArguments().putStringArrayList(ARG_BUTTONS, buttons);
	}

	private BCNotification getNotification() {
		return (BCNotification) getArguments().getSerializable(ARG_NOTIFICATION);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops the dialog's title area; theme 0 keeps the default theme for that style.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final BCNotification notif = getNotification();
		if (buttons == null) {
			// Recreated by the system: the buttons come back from the arguments, the listener does not.
			buttons = getArguments().getStringArrayList(ARG_BUTTONS);
		}
		float dp = getResources().getDisplayMetrics().density;
		int pad = (int) (16 * dp);
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setMinimumWidth((int) (260 * dp));
		// The title is skipped when null, but the message view is always added.
		if (notif.getNotifTitle() != null) {
			TextView title = new TextView(getActivity());
			title.setText(notif.getNotifTitle());
			title.setTextColor(Color.BLACK);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			title.setGravity(Gravity.CENTER);
			title.setPadding(0, 0, 0, pad / 2);
			root.addView(title);
		}
		TextView message = new TextView(getActivity());
		message.setText(notif.getNotifMessage());
		message.setTextColor(0xFF333333);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message.setPadding(0, 0, 0, pad);
		root.addView(message);
		LinearLayout buttonRow = new LinearLayout(getActivity());
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(buttonRow);
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				// A per-iteration final copy lets each click listener report its own index: the
				// second button reports 1.
				final int position = i;
				Button button = new Button(getActivity());
				button.setText(buttons.get(i));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With a listener, closing the dialog is left to it.
						// dismissAllowingStateLoss avoids an exception when the state has already
						// been saved.
						if (listener != null) {
							listener.OnClick(NotificationDialog.this, notif, v, position);
						} else {
							dismissAllowingStateLoss();
						}
					}
				});
				// Width 0 with weight 1 splits the row equally: three buttons each get a third.
				buttonRow.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		return root;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Null after recreation, so a cancel then only closes the dialog.
		if (listener != null) {
			listener.onCancel(this);
		}
	}
}
