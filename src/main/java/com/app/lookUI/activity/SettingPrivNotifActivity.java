/*
 * Shows a privacy and notification settings screen with a back button and title in the action bar
 * fragment, three check boxes and a blacklist row that opens SettingBlacklistActivity. The current
 * user is read from LookApplication when the screen is created. The activity is also the
 * HttpCallback for the nickname request sent by modifyNickName. onResponeStart shows a loading
 * dialog and lets Back cancel the task. onSuccess and onFailure close that dialog, and a failed
 * nickname request shows a toast.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.app.AppResources.DrawableRes;
import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.User;
import com.app.entity.request.ModifyNameRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.lookUI.LookBaseActivity;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;

public class SettingPrivNotifActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {

    private RelativeLayout rv_blacklist;
    private CheckBox cb_msg_preview,cb_vibration,cb_friends_notif;
    private User currentUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The menu flag is set before super.onCreate so that it is already in place when the base
        // class runs its own setup.
        setIsInitViewShowMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_priv_notif_layout);

        // The cast expects the layout to hold an ActionBarFragment under action_bar_fragment;
        // without it frag is null and the next call throws.
        ActionBarFragment frag = (ActionBarFragment) getSupportFragmentManager().findFragmentById(IdRes.action_bar_fragment);
        frag.setLeftButton(DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        frag.setTitle("隐私与通知");

        cb_msg_preview = (CheckBox) findViewById(IdRes.cb_priv_notif_msg_preview);
        cb_vibration = (CheckBox) findViewById(IdRes.cb_priv_notif_vibration);
        cb_friends_notif = (CheckBox) findViewById(IdRes.cb_priv_notif_friends_notif);
        rv_blacklist = (RelativeLayout) findViewById(IdRes.rv_priv_notif_blacklist);
        rv_blacklist.setOnClickListener(this);

        // The three listeners only write the new checked state to the log under the "Test" tag;
        // this class neither stores nor sends the state.
        cb_msg_preview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.log("Test","msg_preview--isChecked:"+isChecked);
            }
        });
        cb_vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.log("Test","vibration--isChecked:"+isChecked);
            }
        });
        cb_friends_notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.log("Test","friends_notif--isChecked:"+isChecked);
            }
        });
        // currentUser is fetched after the views are wired and is kept for the life of the
        // activity.
        currentUser=LookApplication.getInstance().getUser();

    }

    @Override
    public void onClick(View v) {
        // Only the blacklist row registers this listener, so clicks with any other id do nothing.
        int i = v.getId();
        if (i == IdRes.rv_priv_notif_blacklist) {
            startActivity(new Intent(this, SettingBlacklistActivity.class));

        }
    }

    /**
     * An empty name shows a toast and sends nothing; otherwise the request goes to RequestManager
     * with this activity as the callback, so the result comes back through onResponeStart,
     * onSuccess or onFailure.
     */
    private void modifyNickName(String nickName) {
        if(StringUtils.isEmpty(nickName)){
            AppUtils.showToast("请输入昵称");
        }else{
            ModifyNameRequest modifyNameRequest=new ModifyNameRequest(nickName);
            RequestManager.getInstance().modifyNickName(modifyNameRequest, ReturnMsgResponse.class,this);
        }

    }

    @Override
    public void onResponeStart(String apiName) {
        // The dialog is shown only for the nickname API, but the Back listener below is attached
        // to whatever dialog getLoadingDialog returns, whatever the apiName.
        if("/user/modifyNickName".equals(apiName)){
            showLoadingDialog("正在修改昵称...");
        }
        LoadingDialog lDialog= getLoadingDialog();
        if(null != lDialog) {
            lDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

                @Override
                public void onBackCancel(DialogInterface dialog) {
                    // apiName is captured from the enclosing call, so Back cancels the same task
                    // that opened this dialog.
                    RequestManager.getInstance().cancelTask(
                            SettingPrivNotifActivity.this, apiName);
                }
            });

        }
    }

    @Override
    public void onSuccess(String apiName, Object object) {
        // The dialog is closed first for every API, before the result is checked.
        dismissLoadingDialog();
        // Only a ReturnMsgResponse from the nickname API gets through this test; any other result
        // is dropped once the dialog is closed.
        if ("/user/modifyNickName".equals(apiName) && null != object &&
                object instanceof ReturnMsgResponse){
            ReturnMsgResponse response = (ReturnMsgResponse) object;
        }
    }

    @Override
    public void onLoading(String apiName, long progress, long percent) {
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo,
                          String strMsg) {
        // The dialog is closed for every failing API, but the toast appears only when the nickname
        // request fails.
        dismissLoadingDialog();
        if ("/user/modifyNickName".equals(apiName)){
            AppUtils.showToast( "修改昵称失败");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
