/*
 * Shows a frameless, translucent confirmation dialog for one drift user id and, on confirm, sends
 * a super-meet request whose outcome goes to a SuperMeetListener. The id travels through the
 * fragment arguments from newInstance to onCreateView, then to sendRequest when the OK button is
 * tapped. The dialog is its own HttpCallback: onResponeStart shows the host activity's loading
 * dialog, and onSuccess or onFailure hides it, but only if showIfNotShown captured the host. The
 * show and dismiss paths catch the exception raised after the activity has saved its state and
 * fall back to commits that allow state loss.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.request.SuperMeetRequest;
import com.app.entity.response.SuperMeetResponse;
import com.app.lookUI.LookBaseActivity;
import com.base.util.callback.HttpCallback;

public class SuperMeetDialog extends FixedDialogFragment implements View.OnClickListener, HttpCallback {

    /**
     * Filled from the "driftUserId" argument in onCreateView, so it is restored from the arguments
     * Bundle when the fragment is recreated.
     */
    private String driftUserId;
    /**
     * Bound to the looper of the thread that creates the dialog, and runs the 500 ms unlock posted
     * by isClickAllowed.
     */
    public Handler handler = new Handler();
    /**
     * Shared by all three click targets, so a tap on any of them locks the others too.
     */
    private boolean clickLocked = false;
    private SuperMeetListener listener;
    private TextView okButton;
    private TextView closeButton;
    private ImageView previewImage;
    /**
     * Set only by showIfNotShown; while it is null, every request callback does nothing, including
     * hiding the loading dialog.
     */
    private LookBaseActivity hostActivity;

    public static SuperMeetDialog newInstance(String driftUserId) {
        SuperMeetDialog fragment = new SuperMeetDialog();
        Bundle args = new Bundle();
        args.putString("driftUserId", driftUserId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(SuperMeetListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        driftUserId = getArguments().getString("driftUserId");
        View mRootView = inflater.inflate(AppResources.LayoutRes.super_meet_dialog_layout, container, false);
        okButton = (TextView) mRootView.findViewById(AppResources.IdRes.tv_super_meet_dialog_ok);
        closeButton = (TextView) mRootView.findViewById(AppResources.IdRes.tv_super_meet_dialog_close);
        previewImage = (ImageView) mRootView.findViewById(AppResources.IdRes.img_yujian_xiaoshi);
        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The dialog closes before the id is checked, so any tap on the three views closes it even
        // when the click is throttled.
        dismiss();
        if(id == AppResources.IdRes.tv_super_meet_dialog_ok){
            if (isClickAllowed()) {
                sendRequest(driftUserId);
            }
        }else if(id == AppResources.IdRes.tv_super_meet_dialog_close || id == AppResources.IdRes.img_yujian_xiaoshi){
            // The close button and the preview image share this branch; the listener hears only
            // the first tap in each 500 ms window.
            if (isClickAllowed() && listener != null){
                listener.onClickClose();
            }
        }
    }

    /**
     * 发起超级遇见请求
     */
    private void sendRequest(String driftUserId) {
        SuperMeetRequest superMeetRequest = new SuperMeetRequest(driftUserId);
        // This dialog is passed as the callback, so results arrive in onResponeStart, onSuccess
        // and onFailure below.
        RequestManager.getInstance().getSuperMeet(superMeetRequest, SuperMeetResponse.class, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void dismiss() {
        // Allowing state loss avoids an IllegalStateException once the activity has saved its
        // state; plain dismiss is only the fallback.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    /**
     * 防止 500ms 内重复点击
     */
    protected boolean isClickAllowed() {
        // The lock is read before it is set. Taps at 0 ms and 200 ms return true and then false,
        // and the lock clears 500 ms after the first call. Each call posts its own reset, even
        // when already locked.
        boolean isClicked = clickLocked;
        clickLocked = true;
        handler.postDelayed(new Runnable() {
            public void run() {
                clickLocked = false;
            }
        }, 500);
        return !isClicked;
    }

    /**
     * 请求回调
     */
    @Override
    public void onSuccess(String url, Object data) {
        if (hostActivity != null) {
            hostActivity.dismissLoadingDialog();
            // Only the super-meet endpoint is handled; for other URLs the loading dialog is hidden
            // and nothing more happens.
            if ("/userdrift/getSuperMeet".equals(url)) {
                // A null or wrongly typed payload shows a retry toast and notifies no listener.
                if (data == null || !(data instanceof SuperMeetResponse) || (SuperMeetResponse) data == null) {
                    AppUtils.showToast("获取失败，稍后重试");
                    return;
                }
                SuperMeetResponse response = (SuperMeetResponse) data;
                // Only an isMeet of 1 counts as success; any other value calls onSuperFailure
                // without a toast.
                if (response.getIsMeet() == 1) {
                    AppUtils.showToast("获取成功");
                    if (listener != null){
                        listener.onSuperSuccess();
                    }
                }else {
                    if (listener != null){
                        listener.onSuperFailure();
                    }
                }
            }
        }
    }

    @Override
    public void onResponeStart(String url) {
        if (hostActivity != null) {
            if ("/userdrift/getSuperMeet".equals(url)) {
                hostActivity.showLoadingDialog("加载中...");
            }
        }
    }

    @Override
    public void onLoading(String url, long total, long current) {

    }

    @Override
    public void onFailure(String url, Throwable error, int status, String desc) {
        // The server's description becomes the toast text; the listener is not told of the
        // failure.
        if (hostActivity != null) {
            hostActivity.dismissLoadingDialog();
            AppUtils.showToast(desc);
        }
    }

    public void showIfNotShown(FragmentManager fm, Context context) {
        // The context must be a LookBaseActivity or the cast throws ClassCastException; a null
        // context leaves hostActivity null and returns early.
        hostActivity = (LookBaseActivity) context;
        if (hostActivity == null
                || hostActivity.isFinishing() || fm == null)
            return;

        try {
            // isAdded keeps the same fragment from being added twice under the "dialog" tag.
            if (!isAdded())
                show(fm, "dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Reached when showing fails after state is saved; the fragment is added through a
            // transaction that tolerates state loss.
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
            // On IllegalStateException the fragment is added with commitAllowingStateLoss, and any
            // error from that commit is only logged.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Returns the superclass commit id, or -1 when showing threw IllegalStateException.
        int v = -1;
        try {
            v = super.show(transaction, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * 弹窗回调
     */
    public interface SuperMeetListener {
        /**
         * Called when the response has isMeet equal to 1, after the success toast.
         */
        public void onSuperSuccess();
        public void onSuperFailure();
        public void onClickClose();
    }

}
