/*
 * Collects an invite code and verifies it with the server through RequestManager, with this dialog
 * as the request callback. The send button is debounced and rejects a blank code with a toast;
 * otherwise it starts the request. onResponeStart shows the host's loading dialog. onSuccess and
 * onFailure hide it and show either the server's message or a fallback. The back key is swallowed,
 * so the dialog closes only through the close icon or a response whose success flag is 1.
 */
package com.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.request.SendInviteCodeRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.lookUI.LookBaseActivity;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;

/**邀请码*/
public class InviteCodeDialog extends FixedDialogFragment implements OnClickListener, HttpCallback {
    private ImageView closeView;
    private EditText inputView;
    private TextView sendView;
    /**
     * Set by showDialog, and from the host activity when the dialog is created. The request
     * callbacks use it for the loading dialog, so the host must be a LookBaseActivity.
     */
    private LookBaseActivity lookActivity;

    /**
     * No arguments are needed; an empty Bundle is set.
     */
    public static InviteCodeDialog newInstance() {
        InviteCodeDialog inviteCodeDialog = new InviteCodeDialog();
        Bundle b = new Bundle();
        inviteCodeDialog.setArguments(b);
        return inviteCodeDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.invite_code_dialog, container, false);
        closeView = (ImageView) view.findViewById(IdRes.iv_invite_close);
        inputView = (EditText) view.findViewById(IdRes.et_invite_code);
        sendView = (TextView) view.findViewById(IdRes.tv_invite_send);

        closeView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        // Returning true for every back-key event stops the back key from cancelling the dialog.
        // All other keys pass through.
        getDialog().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                else
                    return false;
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.iv_invite_close) {  //关闭
            dismiss();
        } else if (id == IdRes.tv_invite_send) {    //发送邀请码验证
            if (isClickAllowed()) {
                // Trimmed before the emptiness check, so a code of only spaces is refused.
                String inviteCode = inputView.getText().toString().trim();
                if (StringUtils.isEmpty(inviteCode))
                    AppUtils.showToast("请输入邀请码");
                else {
                    SendInviteCodeRequest request = new SendInviteCodeRequest(inviteCode);
                    // Passing this as the callback routes the response to the methods below. They
                    // recognise this request by its URL.
                    RequestManager.getInstance().verifyInviteCode(request, ReturnMsgResponse.class, this);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks up the host when the dialog is created without going through showDialog. A host of
        // another type leaves the field as it was.
        if (getActivity() instanceof LookBaseActivity)
            lookActivity = (LookBaseActivity) getActivity();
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
     * The same 500 ms debounce as the other dialogs: the first press passes, presses within the
     * window are refused, and each press posts its own reset.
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
    public void onResponeStart(String url) {
        // The loading dialog is shown only for the verify URL.
        if ("/userfriend/verifyInviteCode".equals(url))
            lookActivity.showLoadingDialog("加载中...");
    }

    @Override
    public void onLoading(String url, long count, long current) {

    }

    @Override
    public void onSuccess(String url, Object data) {
        // Hides the loading dialog for every URL, before checking which request answered.
        lookActivity.dismissLoadingDialog();
        if ("/userfriend/verifyInviteCode".equals(url)) {     //邀请码验证
            if (data instanceof ReturnMsgResponse) {
                ReturnMsgResponse response = (ReturnMsgResponse) data;
                if (response != null) {
                    int isFlag = response.getIsSucceed();
                    String msg = response.getMsg();
                    // A success flag of 1 closes the dialog. The server message is shown either
                    // way, so a rejected code keeps the dialog open and shows the message.
                    if (isFlag == 1) {
                        dismiss();
                    }
                    AppUtils.showToast(msg);
                } else
                    AppUtils.showToast("发送失败，请重试");

            } else
                AppUtils.showToast("发送失败，请重试");
        }
    }

    @Override
    public void onFailure(String url, Throwable error, int errorNo, String strMsg) {
        // The loading dialog is hidden only for the verify URL, but the toast below appears for
        // any failing request.
        if ("/userfriend/verifyInviteCode".equals(url)) {
            lookActivity.dismissLoadingDialog();
        }
        if (StringUtils.isEmpty(strMsg))
            AppUtils.showToast("发送失败，请重试");
        else
            AppUtils.showToast(strMsg);
    }

    public void showDialog(FragmentManager fam, Context context) {
        // Requires a LookBaseActivity context. Skips a null manager or a finishing host, and adds
        // the fragment only if it is not already added.
        this.lookActivity = (LookBaseActivity) context;
        if (lookActivity != null && !lookActivity.isFinishing() && fam != null) {
            try {
                if (!isAdded()) {
                    show(fam, "dialog");
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (!isAdded()) {
                    FragmentTransaction ft = fam.beginTransaction();
                    ft.add(this, "dialog");
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void show(FragmentManager fam, String arg1) {
        try {
            // On IllegalStateException after a state save, adds the fragment again with a
            // state-loss commit and only logs if that also fails.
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
        // -1 signals that the commit threw.
        int show = -1;
        try {
            show = super.show(ft, arg1);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return show;
    }

}
