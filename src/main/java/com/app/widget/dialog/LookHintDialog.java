/*
 * Shows a hint with two actions, an OK image and a text link, and reports which one was tapped
 * through LookHintListener. Any tap closes the dialog first. The OK tap is then debounced, while
 * the link tap always reaches the listener if one is set.
 */
package com.app.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;

public class LookHintDialog extends FixedDialogFragment implements OnClickListener {
    private ImageView imageView;
    private TextView textView;
    /**
     * May stay null; taps then only close the dialog.
     */
    private LookHintListener listener;

    /**
     * No arguments are needed; the layout is fixed.
     */
    public static LookHintDialog newInstance() {
        LookHintDialog inviteCodeDialog = new LookHintDialog();
        Bundle b = new Bundle();
        inviteCodeDialog.setArguments(b);
        return inviteCodeDialog;
    }

    public void setListener(LookHintListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.look_hint_dialog_layout, container, false);
        imageView = (ImageView) view.findViewById(IdRes.tv_look_hint_dialog_ok);
        textView = (TextView) view.findViewById(IdRes.tv_liji);
        imageView.setOnClickListener(this);
        textView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dismisses on every click, before any listener call.
        dismiss();
        if (id == IdRes.tv_look_hint_dialog_ok) {
            // Only the OK path is debounced; a second OK tap within 500 ms is dropped.
            if (isClickAllowed()) {
                if (listener!=null) {
                    listener.onLookHintClickOk();
                }
            }
        } else if (id == IdRes.tv_liji) {
            // The open action is not debounced.
            if (listener!=null) {
                listener.onLookHintClickOpen();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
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

    private boolean lastClickFlag = false;
    public Handler handler = new Handler();

    /**
     * Returns false for calls within 500 ms of an earlier call; each call schedules its own reset
     * of the flag.
     */
    protected boolean isClickAllowed() {
        boolean clickFlag = lastClickFlag;
        lastClickFlag = true;
        handler.postDelayed(new Runnable() {
            public void run() {
                lastClickFlag = false;
            }
        }, 500);
        return !clickFlag;
    }

    @Override
    public void show(FragmentManager fam, String arg1) {
        try {
            // Falls back to a state-loss commit when the normal show throws after a state save; a
            // second failure is only logged.
            super.show(fam, arg1);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction ft = fam.beginTransaction();
            ft.add(this, arg1);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public int show(FragmentTransaction ft, String arg1) {
        // Returns -1 when the commit threw.
        int show = -1;
        try {
            show = super.show(ft, arg1);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return show;
    }

    /**
     * Lets the host react to the two buttons. Both methods are called only after the dialog has
     * been dismissed.
     */
    public interface LookHintListener {
        void onLookHintClickOk();

        void onLookHintClickOpen();
    }


}
