/*
 * Shows a frameless, translucent chooser with a video entry, a voice entry and a pay checkbox. It
 * reports the tapped entry to a ChatSelectListener together with the current chatType. The
 * checkbox listener keeps chatType in step with its checked state, and onCreateView fills the
 * voice price line from the application's cached config. A tap first dismisses the dialog, then
 * passes the 500 ms click lock before the listener is called. showSafely and the show/dismiss
 * overrides switch to state-loss commits when the normal calls throw IllegalStateException.
 */
package com.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.entity.model.OtherCfg;
import com.app.entity.response.GetConfigInfoResponse;
import com.app.lookUI.LookBaseActivity;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;

public class ChatSelectDialog extends FixedDialogFragment implements View.OnClickListener, HttpCallback {
    private LinearLayout videoLayout, voiceLayout;
    private TextView voicePriceView;
    /**
     * Set through setListener and may stay null, in which case a tap only closes the dialog.
     */
    private ChatSelectListener listener;
    /**
     * Assigned only in showSafely, from the Context passed there.
     */
    private LookBaseActivity activity;
    private CheckBox payCheckBox;
    //1是免费，2是付费
    private int chatType = 1;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the dialog; it is used only to release clickLocked.
     */
    public Handler handler = new Handler();
    /**
     * Raised by every isClickAllowed call and cleared by a runnable posted 500 ms later.
     */
    private boolean clickLocked = false;

    public static ChatSelectDialog newInstance() {
        ChatSelectDialog view = new ChatSelectDialog();
        Bundle args = new Bundle();
        view.setArguments(args);
        return view;
    }

    public void setListener(ChatSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.dialog_select_chat_layout, container, false);
        videoLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_select_chat_video);
        voiceLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_select_chat_voice);
        voicePriceView = (TextView) view.findViewById(AppResources.IdRes.tv_select_chat_voice_des);
        payCheckBox = (CheckBox) view.findViewById(AppResources.IdRes.cb_pay_select);

        // chatType changes only here, so a dialog whose box is never touched reports 1.
        payCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chatType = 2;
                } else {
                    chatType = 1;
                }
            }
        });

        videoLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);

        // A missing config, a missing other-config or an empty description leaves the layout's own
        // text in voicePriceView.
        GetConfigInfoResponse cfg = LookApplication.getInstance().getConfigInfoResponse();
        if (cfg != null) {
            OtherCfg otherCfg = cfg.getOtherConfig();
            if (otherCfg != null) {
                String voicePriceDes = otherCfg.getVoicePriceDes();
                if (!StringUtils.isEmpty(voicePriceDes)) {
                    // The description is parsed as HTML, so markup in the config string is
                    // rendered rather than shown as tags.
                    voicePriceView.setText(Html.fromHtml(voicePriceDes));
                }
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The dialog closes before the lock is checked, so a tap rejected by the lock still calls
        // dismiss. The listener runs after dismissal, with chatType as it stood at the tap.
        dismiss();
        if (id == AppResources.IdRes.ll_select_chat_video) {
            if (!isClickAllowed()) return;
            if (listener != null)
                listener.onClickVideo(chatType);
        } else if (id == AppResources.IdRes.ll_select_chat_voice) {
            if (!isClickAllowed()) return;
            if (listener != null)
                listener.onClickVoice(chatType);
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
        // The state-loss variant is tried first, so closing after the activity has saved its state
        // does not throw; plain dismiss runs only if it throws anyway.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }


    /**
     * Returns true only when no call came in the previous 500 ms; every call, accepted or not,
     * relocks and posts its own unlock. Calls at 0, 200 and 550 ms return true, false, true,
     * because the unlock posted at 0 runs at 500 ms and clears the lock set at 200.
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
     * context must be a LookBaseActivity or null, since it is cast before any check. Nothing is
     * shown for a finishing activity, a null manager or an already added fragment, which keeps one
     * instance from being added twice; both paths use the tag "dialog".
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
            // Reached if an IllegalStateException still escapes show; the add is retried with a
            // state-loss commit.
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
            // After an IllegalStateException from the normal show, for example once state is
            // saved, the fragment is added in a new transaction committed with state loss allowed;
            // a failure of that commit is logged and dropped.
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
        // Stays -1 when DialogFragment.show throws IllegalStateException; otherwise it holds the
        // commit id returned by show.
        int commitAllowingStateLoss = -1;
        try {
            commitAllowingStateLoss = super.show(transaction, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return commitAllowingStateLoss;
    }

    public interface ChatSelectListener {
        void onClickVideo(int type);

        void onClickVoice(int type);
    }
}
