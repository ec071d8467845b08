/*
 * Shows a titled screen with a back button and one fixed line of text about secret admirers. No
 * request is started in this class, so the HttpCallback methods only manage the loading dialog and
 * error toasts for any request that reports to this activity.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.R;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.lookUI.LookBaseActivity;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;

/**
 * 暗恋
 */
public class DarkLoveActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {

    //-------------------------------- 定义控件变量 -------------------------------
    private TextView tv_drak_love_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is passed on here before setContentView, so any restore runs before the views
        // are created.
        onRestoreInstanceState(savedInstanceState);
        setContentView(R.layout.activity_dark_love_layout);
        initView();

    }
    private void initView(){
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
        actionBarFragment.setLeftBtn(R.drawable.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBarFragment.setTitleName("暗恋");


        tv_drak_love_num = (TextView) findViewById(R.id.tv_drak_love_num);

        // The count in this text is fixed in the string, not loaded from the server.
        tv_drak_love_num.setText("有3位神秘好友偷偷喜欢你！");
    }
    @Override
    public void onClick(View v) {
        // No view in this class registers this listener, and the body only reads the id without
        // using it.
        v.getId();
    }

    //--------------------------------- 网络请求 --------------------------------
    @Override
    public void onSuccess(String apiName, Object obj) {
       
    }

    @Override
    public void onResponeStart(String apiName) {
    	// Attaches a back-press hook to any current loading dialog that cancels the request named
    	// by apiName.
    	LoadingDialog loadingDialog = getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                        RequestManager.getInstance().cancelTask(DarkLoveActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
        // Empty messages are skipped so no blank toast appears; the dialog is dismissed either
        // way.
        if (!StringUtils.isEmpty(strMsg)) {
            AppUtils.showToast(strMsg);
        }
        dismissLoadingDialog();
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    //------------------------- activity 生命周期 ， next , pause, destory ... ----------
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	
}
