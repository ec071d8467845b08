/*
 * Shows a frameless, translucent guide screen that ignores the back key and is left through its
 * single acknowledge text, which also notifies a GuideKnowListener. Taps go through a 500 ms click
 * lock before the dialog is dismissed and the listener called, so a quick double tap notifies
 * once. showSafely and the show/dismiss overrides fall back to state-loss commits when the normal
 * calls throw IllegalStateException.
 */
package com.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.AppResources;
import com.app.lookUI.LookBaseActivity;
import com.base.util.callback.HttpCallback;

public class ForceGuideThreeDialog extends FixedDialogFragment implements View.OnClickListener, HttpCallback {

    private LookBaseActivity activity;
    /**
     * May stay null; the acknowledge tap then only closes the guide.
     */
    private GuideKnowListener listener;
    /**
     * Runs the delayed release of clickLocked on the looper of the thread that built the dialog.
     */
    public Handler handler = new Handler();
    private boolean clickLocked = false;

    public static ForceGuideThreeDialog newInstance() {
        ForceGuideThreeDialog view = new ForceGuideThreeDialog();
        Bundle args = new Bundle();
        view.setArguments(args);
        return view;
    }

    public void setListener(GuideKnowListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.dialog_force_guide_three, container, false);
        TextView tvKnow = (TextView) view.findViewById(AppResources.IdRes.tv_force_guide_three_know);

        tvKnow.setOnClickListener(this);

        // getDialog() is non-null here only when the fragment is shown as a dialog. Returning true
        // for every back event, down and up, keeps the guide open; other keys are left to the
        // default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {//屏蔽返回键
                if (i == KeyEvent.KEYCODE_BACK)
                    return true;
                return false;
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.IdRes.tv_force_guide_three_know) {
            // The lock check comes first, so a tap within 500 ms of the last one neither closes
            // the dialog nor calls the listener.
            if (!isClickAllowed()) return;
            dismiss();
            if (listener != null)
                listener.onClickGuideKnow();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无边框
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void dismiss() {
        // The state-loss dismissal is tried first; plain dismiss runs only if it throws.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    /**
     * Returns true only if no call arrived during the last 500 ms, and every call relocks and
     * schedules its own unlock. Calls at 0, 400 and 510 ms give true, false, true, because the
     * unlock posted at 0 fires at 500.
     */
    protected boolean isClickAllowed() {
        boolean flag = clickLocked;
        clickLocked = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 500);
        return !flag;
    }


    @Override
    public void onResponeStart(String url) {

    }

    @Override
    public void onLoading(String fileUrl, long total, long current) {

    }

    @Override
    public void onSuccess(String url, Object object) {

    }

    @Override
    public void onFailure(String fileUrl, Throwable arg0, int errno, String strMsg) {

    }

    /**
     * The context is cast to LookBaseActivity before the checks, so it must be one or null. A
     * finishing activity, a null manager or an already added fragment means nothing is shown; both
     * paths use the tag "dialog".
     */
    public void showSafely(FragmentManager fm, Context context) {
        activity = (LookBaseActivity) context;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (fm == null) {
            return;
        }
        try {
            if (!isAdded())
                show(fm, "dialog");
        } catch (IllegalStateException e) {
            // Reached if an IllegalStateException still escapes show; the add is retried with
            // state loss allowed.
            e.printStackTrace();
            if (!isAdded()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(this, "dialog");
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Adds the fragment in a new transaction committed with state loss allowed; any
            // failure of that commit is logged and dropped.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Left at -1 when DialogFragment.show throws IllegalStateException; otherwise it holds the
        // commit id.
        int commitAllowingStateLoss = -1;
        try {
            commitAllowingStateLoss = super.show(transaction, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return commitAllowingStateLoss;
    }

    public interface GuideKnowListener {
        void onClickGuideKnow();
    }
}
