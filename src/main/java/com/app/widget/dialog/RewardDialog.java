/*
 * Shows a reward message rendered from HTML with OK, close and cancel controls. It plays a short
 * animation that swaps three diamonds between small and large images in turn. The content comes
 * from the argument bundle set by newInstance. Each control closes the dialog and then, if the 500
 * ms click lock allows and a listener is set, reports OK or close, with the cancel image reporting
 * OK. The HttpCallback methods are empty.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.lookUI.LookBaseActivity;
import com.base.util.callback.HttpCallback;

/**
 * 中奖,领奖弹窗
 */
public class RewardDialog extends FixedDialogFragment implements View.OnClickListener, HttpCallback {
    private TextView contentText;
    private TextView okButton;
    private TextView closeButton;
    /**
     * Read from the arguments in onCreateView and rendered as HTML.
     */
    private String content;
    /**
     * Optional; called after the dialog has already been dismissed.
     */
    private OnRewardClickListener listener;

    public interface OnRewardClickListener {
        void onClickOk();

        void onClickClose();
    }

    private LookBaseActivity activity;

    private ImageView diamondOneSmall;
    private ImageView diamondOneBig;
    private ImageView diamondTwoSmall;
    private ImageView diamondTwoBig;
    private ImageView diamondThreeSmall;
    private ImageView diamondThreeBig;
    private ImageView cancelButton;
    /**
     * Drives both the diamond animation timers and the click-lock resets.
     */
    public Handler handler = new Handler();

    public RewardDialog() {
        super();
    }

    /**
     * Arguments let a fragment recreated by the system read the content again.
     */
    public static RewardDialog newInstance(String content) {
        RewardDialog reMyCameraDialog = new RewardDialog();
        Bundle args = new Bundle();
        args.putString("content", content);
        reMyCameraDialog.setArguments(args);
        return reMyCameraDialog;
    }

    public void setListener(OnRewardClickListener listener) {
        this.listener = listener;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        content = bundle.getString("content");
        // The dialog already exists by the time onCreateView runs, so its window animation style
        // can be set here.
        getDialog().getWindow().setWindowAnimations(AppResources.StyleRes.DialogOutAndInStyle);  // 添加动画
        View view = inflater.inflate(AppResources.LayoutRes.reward_dialog_layout, container, false);

        contentText = (TextView) view.findViewById(AppResources.IdRes.tv_reward_dialog_content);
        okButton = (TextView) view.findViewById(AppResources.IdRes.tv_reward_dialog_ok);
        closeButton = (TextView) view.findViewById(AppResources.IdRes.tv_reward_dialog_close);

        diamondOneSmall = (ImageView) view.findViewById(AppResources.IdRes.img_zuan_onexiao);
        diamondOneBig = (ImageView) view.findViewById(AppResources.IdRes.img_zuan_oneda);
        diamondTwoSmall = (ImageView) view.findViewById(AppResources.IdRes.img_zuan_twoxiao);
        diamondTwoBig = (ImageView) view.findViewById(AppResources.IdRes.img_zuan_twoda);
        diamondThreeSmall = (ImageView) view.findViewById(AppResources.IdRes.img_zuan_threexiao);
        diamondThreeBig = (ImageView) view.findViewById(AppResources.IdRes.img_zuan_threeda);
        cancelButton = (ImageView) view.findViewById(AppResources.IdRes.img_quxiao);

        // At 1 s the first diamond turns large, at 2 s it returns to small and the second turns
        // large, at 3 s the second returns and the third turns large, and at 4 s the third
        // returns. Each large image therefore shows for one second, and all end small.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                diamondOneSmall.setVisibility(View.GONE);
                diamondOneBig.setVisibility(View.VISIBLE);
            }
        },1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                diamondOneSmall.setVisibility(View.VISIBLE);
                diamondOneBig.setVisibility(View.GONE);

                diamondTwoSmall.setVisibility(View.GONE);
                diamondTwoBig.setVisibility(View.VISIBLE);
            }
        },2000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                diamondTwoSmall.setVisibility(View.VISIBLE);
                diamondTwoBig.setVisibility(View.GONE);

                diamondThreeSmall.setVisibility(View.GONE);
                diamondThreeBig.setVisibility(View.VISIBLE);
            }
        },3000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                diamondThreeSmall.setVisibility(View.VISIBLE);
                diamondThreeBig.setVisibility(View.GONE);
            }
        },4000);

        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Tags in the content format the text instead of appearing literally.
        contentText.setText(Html.fromHtml(content));

        return view;
    }

    @Override public void onClick(View v) {
        int viewId = v.getId();

        // dismiss runs before the lock and listener checks, so the dialog closes even when the
        // callback is blocked.
        dismiss();

        // The cancel image shares the OK path and calls onClickOk, not onClickClose.
        if (viewId == AppResources.IdRes.tv_reward_dialog_ok || viewId ==AppResources.IdRes.img_quxiao) {
            if (checkClickAllowed() && listener != null) {
                listener.onClickOk();
            }

        } else if (viewId == AppResources.IdRes.tv_reward_dialog_close) {
            if (checkClickAllowed() && listener != null) {
                listener.onClickClose();
            }
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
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

    /**
     * Set by each call to checkClickAllowed and cleared by the delayed resets that call posts.
     */
    private boolean clickLocked = false;

    /**
     * The first call returns true and any call while the flag is set returns false. Each call
     * posts its own 500 ms reset, so calls at 0, 300 and 600 ms return true, false and true.
     */
    protected boolean checkClickAllowed() {
        boolean wasClickPending = clickLocked;
        clickLocked = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 500);
        return !wasClickPending;
    }

    @Override
    public void onResponeStart(String apiName) {

    }

    @Override
    public void onLoading(String apiName, long total, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object jsonObj) {


    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {

    }


    public void showDialog(FragmentManager fm, Context context) {

        // The cast throws for a context that is not a LookBaseActivity; a null context passes it
        // and returns at the next check.
        activity = (LookBaseActivity) context;

        if (activity == null || activity.isFinishing() || fm == null) {
            return;
        }

        try {
            // The isAdded check keeps a repeated call from adding the same fragment twice.
            if (!this.isAdded()) {
                this.show(fm, "dialog");
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            if (!this.isAdded()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(this, "dialog");
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * On IllegalStateException the fragment is added with commitAllowingStateLoss, and any
     * exception from that commit is printed and dropped.
     */
    @Override
    public void show(FragmentManager fm, String tag) {
        try {
            super.show(fm, tag);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    /**
     * Returns the back-stack id, or -1 when DialogFragment.show throws IllegalStateException.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int i = -1;
        try {
            i = super.show(transaction, tag);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        return i;
    }

}
