/*
 * Lets the user change their password. The Save action reads the three fields, trims them and
 * passes them to saveNewPwd, which runs its checks in a fixed order. Only when every check passes
 * does modifyPassWord send a ModifyPwdRequest through RequestManager, with this activity as the
 * HttpCallback. onResponseStart shows a loading dialog for the password API and lets Back cancel
 * it. onSuccess shows the server's message and, on success, restarts at LoginActivity, while
 * onFailure shows the error text.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.app.AppResources.DrawableRes;
import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.User;
import com.app.entity.request.ModifyPwdRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.lookUI.LookBaseActivity;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;

public class SettingPwdModifyActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {

    private EditText et_pwd_old, et_pwd_new, et_pwd_new_sure;
    private User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIsInitViewShowMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_pwd_modify_layout);
        // currentUser must not be null once the screen is created, because saveNewPwd calls
        // getPassword on it.
        currentUser = LookApplication.getInstance().getUser();
        et_pwd_old = (EditText) findViewById(IdRes.et_pwd_old);
        et_pwd_new = (EditText) findViewById(IdRes.et_pwd_new);
        et_pwd_new_sure = (EditText) findViewById(IdRes.et_pwd_new_sure);
        ActionBarFragment frag = (ActionBarFragment) getSupportFragmentManager().findFragmentById(IdRes.action_bar_fragment);
        frag.setLeftButton(DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        frag.setTitle("修改密码");
        frag.setRightTextSize(25);
        frag.setRightText("保存", new ActionBarFragment.OnActionBarRightClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming drops leading and trailing spaces, so " abc " is sent as "abc", and a
                // field holding only spaces reaches the empty checks.
                String oldPwd = et_pwd_old.getText().toString().trim();
                String newPwd = et_pwd_new.getText().toString().trim();
                String newPwdSure = et_pwd_new_sure.getText().toString().trim();
                saveNewPwd(oldPwd, newPwd, newPwdSure);
            }
        });

    }

    /**
     * The checks stop at the first failure, each with its own toast: old password empty, new
     * empty, confirmation empty, old not equal to the user's stored password, new not equal to
     * confirmation. Example: old matches, new "b", confirmation "c" gets through to the last
     * check, shows the mismatch toast and sends nothing.
     */
    private void saveNewPwd(String oldPwd, String newPwd, String newPwdSure) {
        if (StringUtils.isEmpty(oldPwd)) {
            AppUtils.showToast("请输入旧密码");
        } else if (StringUtils.isEmpty(newPwd)) {
            AppUtils.showToast("请输入新密码");
        } else if (StringUtils.isEmpty(newPwdSure)) {
            AppUtils.showToast("请输入确认密码");
        } else if (!oldPwd.equals(currentUser.getPassword())){
            AppUtils.showToast("旧密码错误");
        }
        else if (!newPwd.equals(newPwdSure)) {
            AppUtils.showToast( "两次密码不一致");
        }else {
           modifyPassWord(oldPwd,newPwd,newPwdSure);
        }
    }

    private void modifyPassWord(String oldPwd, String newPwd, String newPwdSure) {
        // All three values go into the request, including the confirmation, which by now is known
        // to equal the new password.
        ModifyPwdRequest modifyPwdRequest=new ModifyPwdRequest(oldPwd,newPwd,newPwdSure);
        RequestManager.getInstance().modifyPassword(modifyPwdRequest, ReturnMsgResponse.class,this);
    }

    @Override
    public void onClick(View view) {
    }


    @Override
    public void onSuccess(String apiName, Object object) {
        dismissLoadingDialog();
        // A response counts as a success only when isSucceed is 1; any other value shows the
        // message and leaves the user on this screen.
        if ("/user/modifyPwd".equals(apiName) && null != object &&
                object instanceof ReturnMsgResponse) {
            ReturnMsgResponse response = (ReturnMsgResponse) object;
            if (response != null) {
                int isSucceed = response.getIsSucceed();
                AppUtils.showToast(response.getMsg());
                if (isSucceed == 1) {
                   restartLogin(LoginActivity.class);
                }
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo,
                          String strMsg) {
        dismissLoadingDialog();
        // strMsg is shown for every failed API, whatever its value.
        AppUtils.showToast(strMsg);


    }

    @Override
    public void onLoading(String apiName, long progress, long percent) {

    }

    @Override
    public void onResponeStart(String apiName) {
        if ("/user/modifyPwd".equals(apiName)) {
            showLoadingDialog("正在修改...");
        }
        LoadingDialog lDialog = getLoadingDialog();
        if (null != lDialog) {
            lDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

                @Override
                public void onBackCancel(DialogInterface dialog) {
                    // Back cancels the task only when the dialog was opened for the password API.
                    if ("/user/modifyPwd".equals(apiName)) {
                        RequestManager.getInstance().cancelTask(
                                SettingPwdModifyActivity.this, apiName);
                    }

                }
            });

        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
