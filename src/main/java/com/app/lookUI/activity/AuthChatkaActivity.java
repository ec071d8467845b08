/*
 * Shows a form with a phone field, a wx field and a submit button, and also acts as the HTTP
 * callback for requests. A submit click reads and trims both fields, then shows a toast. While a
 * request runs, backing out of the loading dialog cancels that request by its api name. A failure
 * shows the server message, if any, and closes the dialog.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.AppResources;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.lookUI.LookBaseActivity;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;

public class AuthChatkaActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {
    private EditText et_phone;
    private EditText et_wx;
    private Button btn_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRestoreInstanceState(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_auth_chatka_layout);
        initView();
    }

    private void initView() {
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
                .findFragmentById(AppResources.IdRes.action_bar_fragment);
        actionBarFragment.setLeftButton(AppResources.DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionBarFragment.setTitle("认证聊咖");
        et_phone = (EditText) findViewById(AppResources.IdRes.et_auth_chatka_phone);
        et_wx = (EditText) findViewById(AppResources.IdRes.et_auth_chatka_wx);
        btn_submit = (Button) findViewById(AppResources.IdRes.btn_auth_chatka_submit);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onResponeStart(final String apiName) {
        // The loading dialog may not exist. When it does, backing out of it cancels the task
        // stored under this activity and the same api name.
        LoadingDialog ld = getLoadingDialog();
        if (ld != null) {
            ld.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    RequestManager.getInstance().cancelTask(AuthChatkaActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object response) {

    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        // An empty message shows no toast, but the loading dialog is dismissed either way.
        if (!StringUtils.isEmpty(strMsg)) {
            AppUtils.showToast(strMsg);
        }
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The id check means only the submit button acts here. Any other view routed to this
        // listener is ignored.
        if (AppResources.IdRes.btn_auth_chatka_submit == id) {
            String phone = et_phone.getText().toString().trim();
            String wx = et_wx.getText().toString().trim();
            //输入内容不提交，只提示
            AppUtils.showToast("提交审核");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
