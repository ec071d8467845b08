/*
 * Builds a dialog in code: a message above a row of two equal buttons, close on the left and bind
 * on the right. Either button first dismisses the dialog through FixedDialogFragment, then calls
 * the matching listener method if a listener is set. The listener is kept only in a field, not in
 * the arguments, so a dialog recreated by the system has no listener until setListener is called
 * again. showSafely is the guarded way to show the dialog.
 */
package com.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks a user without a mobile number to bind one: "bind" and "close" both close the dialog and
 * tell the listener.
 */
public class BindPhoneDialog extends FixedDialogFragment {

    public interface BindPhoneListener {
        void onClickBindPhone();

        void onClickClose();
    }

    private BindPhoneListener listener;

    public static BindPhoneDialog newInstance() {
        BindPhoneDialog dialog = new BindPhoneDialog();
        // The Bundle is empty, so nothing is passed in through the arguments.
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public void setListener(BindPhoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built, which is why this is done in
        // onCreate rather than onCreateView. It drops the title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(context);
        message.setText("为了您的账号安全，请绑定手机号");
        message.setTextColor(Color.BLACK);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, 0, 0, pad);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons);
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes whether or not a listener is set.
                dismiss();
                if (listener != null) {
                    listener.onClickClose();
                }
            }
        });
        // Width 0 with weight 1 on both buttons splits the row in half.
        buttons.addView(close, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button bind = new Button(context);
        bind.setText("去绑定");
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClickBindPhone();
                }
            }
        });
        buttons.addView(bind, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return root;
    }

    /** Shows the dialog unless the screen is finishing or it already shows. */
    public void showSafely(FragmentManager fm, Context context) {
        // isAdded() stops a second show of the same instance. A context that is not an Activity
        // skips the finishing check, and the show itself goes through FixedDialogFragment's
        // state-loss fallback.
        if (fm == null || (context instanceof Activity && ((Activity) context).isFinishing()) || isAdded()) {
            return;
        }
        show(fm, "dialog");
    }
}
