/*
 * Shows a frameless, translucent confirm dialog with a title, optional content and two buttons.
 * The texts are stored as arguments in newInstance and read back in onCreateView. A tap on either
 * button must pass the 500 ms click lock in isClickAllowed; it then dismisses the dialog and calls
 * the matching OnHintClickListener method if one is set. dismiss and both show overloads fall back
 * to state-loss-tolerant fragment calls, so the dialog can still be shown or closed after the host
 * has saved its state. The HttpCallback methods do nothing.
 */
package com.app.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.R;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;

/**
 * 通用提示对话框
 */
public class PublicHintDialog extends FixedDialogFragment implements View.OnClickListener,
        HttpCallback {

    /**
     * Built with the no-arg constructor, so it posts to the looper of the thread that constructs
     * the dialog; isClickAllowed relies on it to clear the lock.
     */
    public Handler handler = new Handler();

    private String title;

    private String content;

    private String cancelText;

    private String okText;

    private OnHintClickListener listener;

    private TextView titleView;

    private TextView contentView;

    private TextView cancelView;

    private TextView okView;

    private boolean clickLocked = false;

    /**
     * The keys written here must match those read in onCreateView; "strCancel" and "strOk" hold
     * the button labels.
     */
    public static PublicHintDialog newInstance(String title, String content, String cancelText,
            String okText) {
        PublicHintDialog dialog = new PublicHintDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("strCancel", cancelText);
        bundle.putString("strOk", okText);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(OnHintClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The texts are read from the arguments each time the view is created, so they come back
        // when the fragment is recreated.
        title = getArguments().getString("title");
        content = getArguments().getString("content");
        cancelText = getArguments().getString("strCancel");
        okText = getArguments().getString("strOk");
        View v = inflater.inflate(R.layout.public_hint_dialog_layout,
                container, false);

        titleView = (TextView) v.findViewById(R.id.tv_public_hint_title);
        contentView = (TextView) v.findViewById(R.id.tv_public_hint_content);
        cancelView = (TextView) v.findViewById(R.id.tv_public_hint_cancel);
        okView = (TextView) v.findViewById(R.id.tv_public_hint_ok);
        titleView.setText(title);
        // An empty or null content leaves whatever text the layout defines.
        if (!StringUtils.isEmpty(content))
            contentView.setText(content);
        cancelView.setText(cancelText);
        okView.setText(okText);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_public_hint_cancel) {
            // The lock check comes first, so a second tap within 500 ms neither dismisses again
            // nor fires the listener twice; dismissal happens before the callback.
            if (!isClickAllowed()) {
                return;
            }
            dismiss();
            if (listener != null)
                listener.onClickCancel();

        } else if (i == R.id.tv_public_hint_ok) {
            if (!isClickAllowed()) {
                return;
            }
            dismiss();
            if (listener != null)
                listener.onClickOk();
        }

    }

    /**
     * The style has to be set here, before the dialog itself is built in the later onCreateDialog
     * step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无边框 透明
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onResponeStart(String url) {

    }

    @Override
    public void onSuccess(String url, Object result) {

    }

    @Override
    public void onLoading(String url, long count, long current) {

    }

    @Override
    public void onFailure(String url, Throwable millError, int errorNo, String strMsg) {

    }

    // 防止500毫秒内重复点击
    protected boolean isClickAllowed() {
        // Returns true only if the lock was clear, and relocks in either case. Each call posts its
        // own unlock: taps at 0, 200 and 600 ms return true, false, true, because the unlock
        // posted at 0 ms clears the lock at 500 ms.
        boolean lastState = clickLocked;
        clickLocked = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 500);
        return !lastState;
    }

    @Override
    public void dismiss() {
        // dismissAllowingStateLoss is tried first so that closing after the host's
        // onSaveInstanceState does not throw; plain dismiss is the fallback.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    public void show(FragmentManager fragmentManager, String tag) {
        // super.show commits normally and throws IllegalStateException once the host state is
        // saved. The fallback adds the fragment under the same tag with commitAllowingStateLoss,
        // and a failure there is only logged.
        try {
            super.show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public int show(FragmentTransaction transaction, String tag) {
        // Returns the commit id from super.show, or -1 when it threw IllegalStateException.
        int result = -1;
        try {
            result = super.show(transaction, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Implemented by callers; each method runs after the dialog has been dismissed.
     */
    public interface OnHintClickListener {
        public void onClickCancel();

        public void onClickOk();
    }

}
