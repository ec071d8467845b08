/*
 * Shows a translucent, frameless dialog with an ok and a close button, and reports which one was
 * pressed through an OnCallVideoClickListener. A click on either button dismisses the dialog at
 * once and is forwarded only if isClickAllowed finds no other click within the last 500 ms. The
 * show and dismiss overrides and showIfAble fall back to transactions that allow state loss when
 * the normal calls throw. showIfAble also skips showing for a finishing activity, a null manager
 * or an already added dialog.
 */
package com.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.AppResources;
import com.app.lookUI.LookBaseActivity;
import com.base.util.callback.HttpCallback;

public class CallVideoDialog extends FixedDialogFragment implements View.OnClickListener,HttpCallback {
    private LookBaseActivity activity;
    /**
     * Runs the lock reset for isClickAllowed on the looper of the thread that created the dialog.
     */
    public Handler handler = new Handler();
    private TextView closeView;
    private TextView okView;
    /**
     * This stays true from a click until its posted reset runs 500 ms later.
     */
    private boolean clickLocked = false;
    private OnCallVideoClickListener listener;

    public interface OnCallVideoClickListener {
        void onClickOk();

        void onClickClose();
    }

    public static CallVideoDialog newInstance() {
        CallVideoDialog dialog = new CallVideoDialog();
        Bundle b = new Bundle();
        dialog.setArguments(b);
        return dialog;
    }

    public void setListener(OnCallVideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.call_video_dialog_layout, container, false);
        okView = (TextView) view.findViewById(AppResources.IdRes.tv_call_video_dialog_ok);
        closeView = (TextView) view.findViewById(AppResources.IdRes.tv_call_video_dialog_close);
        okView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismisses before the id check, so either button closes the dialog even when the throttle
        // suppresses the callback.
        dismiss();
        if (id == AppResources.IdRes.tv_call_video_dialog_ok) {
            if (isClickAllowed()) {
                if (listener != null) listener.onClickOk();
            }
        } else if (id == AppResources.IdRes.tv_call_video_dialog_close) {
            if (isClickAllowed()) {
                if (listener != null) listener.onClickClose();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            return super.show(transaction, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Returns -1 instead of a back stack id when showing throws IllegalStateException.
            return -1;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            // The fallback commit is wrapped as well, so a second failure is only printed.
            try {
                transaction.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    // 防止 500ms 内重复点击
    protected boolean isClickAllowed() {
        // Returns true when unlocked and false while locked, and every call sets the lock and
        // posts its own reset. For example, calls at 0 ms, 300 ms and 600 ms return true, false
        // and true, because the reset posted at 0 ms clears the lock at 500 ms.
        boolean flag = clickLocked;
        clickLocked = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 500L);
        return !flag;
    }

    @Override
    public void onResponeStart(String url) {

    }

    @Override
    public void onLoading(String url, long count, long current) {
    }

    @Override
    public void onSuccess(String url, Object o) {

    }

    @Override
    public void onFailure(String url, Throwable error, int errorNo, String strMsg) {

    }


    public void showIfAble(FragmentManager manager, Context context) {
        // The context must be a LookBaseActivity, since the cast runs before the null and
        // isFinishing checks.
        activity = (LookBaseActivity) context;
        if (null == activity || activity.isFinishing() || null == manager) return;
        try {
            // isAdded stops the same instance from being shown twice under the fixed tag "dialog".
            if (isAdded()) return;
            show(manager, "dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (isAdded()) return;
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, "dialog");
            transaction.commitAllowingStateLoss();
        }

    }

}
