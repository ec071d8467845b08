/*
 * Collects a points-withdrawal form and submits it to "/withdraw/withdraw" through RequestManager,
 * paid out to Alipay (channelType 1) or WeChat (channelType 2). Alipay submits at once with the
 * entered account and an empty auth code. WeChat first starts WeChatHelper login, and submission
 * happens later, when closeActivityReceiver gets a "com.ralvavia.WX_LOGIN" broadcast carrying a
 * code and rereads the form fields. The HttpCallback methods show a loading dialog on start, toast
 * the server message, finish when isSucceed is 1, and cancel the task after success or failure.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.app.lookUI.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.request.WithdrawSubmitRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.third.wx.WeChatHelper;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;
import com.wbtech.ums.a_2;

/**
 * Description :   提现提交页面
 * Context: 提现至微信、支付宝的逻辑
 */
public class WithdrawSubmitActivity extends LookBaseActivity implements View.OnClickListener,HttpCallback {
    private TextView tv_withdraw_rule;//提现规则
    private TextView tv_withdraw_balance;//当前积分
    private EditText et_withdraw_amount;//提现积分
    private EditText et_withdraw_realname;//提现真实姓名
    private EditText et_withdraw_mobile;//提现手机
    private EditText et_withdraw_no;//提现账号
    private Button btn_withdraw;//提现
    private RadioButton rb_withdraw_wx;//微信rb
    private RadioButton rb_withdraw_alipay;//支付宝rb
    private LinearLayout ll_withdraw_alipay;//支付宝账户layout

    /**
     * Starts at 0 and changes only when a radio button is clicked: WeChat sets 2 and Alipay sets
     * 1; 0 at submit time produces the "choose a method" toast.
     */
    private int channelType = 0; // 1 支付宝， 2 微信

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIsInitViewShowMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.withdraw_submit_activity_layout);
        initActionBarView();
        initView();
        registCloseActivityReceiver();
    }

    private void initActionBarView() {
        ActionBarFragment mActionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.action_bar_fragment);
        mActionBar.setTitle("提现申请");
        mActionBar.setLeftButton(AppResources.DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {

            @Override
            public void onClick(View v) {
                a_2.e(mContext,"btnBack");
                finish();
            }
        });
    }

    private void initView() {
        tv_withdraw_rule = (TextView) findViewById(AppResources.IdRes.tv_withdraw_rule);
        tv_withdraw_balance = (TextView) findViewById(AppResources.IdRes.tv_withdraw_balance);
        et_withdraw_amount = (EditText) findViewById(AppResources.IdRes.et_withdraw_amount);
        et_withdraw_realname = (EditText) findViewById(AppResources.IdRes.et_withdraw_realname);
        et_withdraw_mobile = (EditText) findViewById(AppResources.IdRes.et_withdraw_mobile);
        et_withdraw_no = (EditText) findViewById(AppResources.IdRes.et_withdraw_no);
        btn_withdraw = (Button) findViewById(AppResources.IdRes.btn_withdraw_apply);
        btn_withdraw.setOnClickListener(this);
        rb_withdraw_wx = (RadioButton) findViewById(AppResources.IdRes.rb_withdraw_wx);
        rb_withdraw_alipay = (RadioButton) findViewById(AppResources.IdRes.rb_withdraw_alipay);
        rb_withdraw_wx.setOnClickListener(this);
        rb_withdraw_alipay.setOnClickListener(this);
        tv_withdraw_rule.setOnClickListener(this);
        ll_withdraw_alipay = (LinearLayout) findViewById(AppResources.IdRes.ll_withdraw_alipay);

        // The balance is display-only; a missing or empty extra hides the line.
        String balance = getIntent().getStringExtra("balance");
        if (StringUtils.isEmpty(balance)) {
            tv_withdraw_balance.setVisibility(View.GONE);
        } else {
            tv_withdraw_balance.setText("当前积分：" + balance);
            tv_withdraw_balance.setVisibility(View.VISIBLE);
        }

        // 可用的提现方式：1 微信，2 支付宝，3 全部
        int pushIntType = LookApplication.getInstance().getWithdrawChannelType();
        // Any value other than 1, 2 or 3 leaves both radio buttons at their layout visibility.
        if (pushIntType == 1) {
            rb_withdraw_wx.setVisibility(View.VISIBLE);
            rb_withdraw_alipay.setVisibility(View.GONE);
        } else if (pushIntType == 2) {
            rb_withdraw_wx.setVisibility(View.GONE);
            rb_withdraw_alipay.setVisibility(View.VISIBLE);
        } else if (pushIntType == 3) {
            rb_withdraw_wx.setVisibility(View.VISIBLE);
            rb_withdraw_alipay.setVisibility(View.VISIBLE);
        }

        // The Alipay account row stays hidden until the Alipay radio is clicked.
        ll_withdraw_alipay.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.rb_withdraw_wx) {
            channelType = 2;
            ll_withdraw_alipay.setVisibility(View.GONE);
        } else if (id == AppResources.IdRes.rb_withdraw_alipay) {
            channelType = 1;
            ll_withdraw_alipay.setVisibility(View.VISIBLE);
        } else if (id == AppResources.IdRes.btn_withdraw_apply) {
            // Checks run in order amount, name, mobile, then channel, and stop at the first empty
            // field with its toast; only emptiness is checked, and the strings are passed on as
            // entered.
            String amount = et_withdraw_amount.getText().toString().trim();
            String realname = et_withdraw_realname.getText().toString().trim();
            String mobile = et_withdraw_mobile.getText().toString().trim();
            String alipayAccount = et_withdraw_no.getText().toString().trim();
            if (StringUtils.isEmpty(amount)) {
                AppUtils.showToast("请输入提现积分");
            } else if (StringUtils.isEmpty(realname)) {
                AppUtils.showToast("请输入真实姓名");
            } else if (StringUtils.isEmpty(mobile)) {
                AppUtils.showToast("请输入提现手机号");
            } else if (channelType == 2) {// 去微信授权,获取code进行提交上去
                WeChatHelper.getInstance(this).login();
            } else if (channelType == 1) {// 支付宝
                if (StringUtils.isEmpty(alipayAccount)) {
                    AppUtils.showToast("请输入提现账号");
                } else {
                    //直接申请提现，channelType=1 支付宝，授权code为""
                    withdrawSubmitApply(amount, realname, mobile, alipayAccount, "", channelType);
                }
            } else {
                AppUtils.showToast("请勾选提现方式");
            }
        } else if (id == AppResources.IdRes.tv_withdraw_rule) {
            // 提现规则
            showWebViewActivity("http://h5.example/withdrawalRules.html","提现规则");
        }
    }

    /**
     * One receiver handles both actions; from API 33 RECEIVER_NOT_EXPORTED limits it to broadcasts
     * from this app.
     */
    private void registCloseActivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralvavia.CLOSE_ACTIVITY");
        filter.addAction("com.ralvavia.WX_LOGIN");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeActivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeActivityReceiver, filter);
        }
    }

    /**
     * 关闭页面的广播，以及微信授权的回调（带回微信code）
     */
    private final BroadcastReceiver closeActivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.ralvavia.CLOSE_ACTIVITY".equals(intent.getAction())) {
                    finish();
                } else if ("com.ralvavia.WX_LOGIN".equals(intent.getAction())) {
                    // An empty or missing code gives a failure toast and submits nothing.
                    // Otherwise the fields are read at broadcast time, so edits made during
                    // authorization are what is sent, along with the current channelType.
                    String code = intent.getStringExtra("code");
                    LogUtil.debug("Test", "回调Receiver--code:" + code);
                    if (!StringUtils.isEmpty(code)) {
                        String amount = et_withdraw_amount.getText().toString().trim();
                        String realname = et_withdraw_realname.getText().toString().trim();
                        String mobile = et_withdraw_mobile.getText().toString().trim();
                        //直接申请提现，channelType=2 微信，授权code=code
                        withdrawSubmitApply(amount, realname, mobile, "", code, channelType);
                    } else {
                        AppUtils.showToast("微信认证失败");
                    }
                }
            }
        }
    };

    /**
     * 提现申请提交
     *
     * @param amount       提现积分
     * @param realname     真实姓名
     * @param mobile       手机号码
     * @param alipayAcount 支付宝账户
     * @param authCode     微信授权码
     * @param channelType  1 支付宝， 2 微信
     */
    private void withdrawSubmitApply(String amount, String realname, String mobile, String alipayAcount, String authCode, int channelType) {
        // The channelType parameter shadows the field; each caller passes the field's current
        // value.
        WithdrawSubmitRequest request = new WithdrawSubmitRequest(amount, realname, mobile, alipayAcount, authCode, channelType);
        RequestManager.getInstance().submitWithdraw(request,ReturnMsgResponse.class,this);
    }

    @Override
    public void onSuccess(String apiName, Object obj) {
        // The dialog is dismissed before the isFinishing check, so it closes even when the
        // activity is already finishing.
        dismissLoadingDialog();
        if (!isFinishing()) {
            if ("/withdraw/withdraw".equals(apiName)) {
                if (obj != null && obj instanceof ReturnMsgResponse) {
                    ReturnMsgResponse response = (ReturnMsgResponse) obj;
                    if (response != null) {
                        int isSucceed = response.getIsSucceed();
                        AppUtils.showToast(response.getMsg());
                        // Any other isSucceed value only shows the server message and keeps the
                        // form open for another try.
                        if (isSucceed == 1) {
                            finish();
                        }
                    }
                }
            }
            // The task is cancelled only while the activity is not finishing, after the response
            // has been handled.
            RequestManager.getInstance().cancelTask(this, apiName);
        }
    }

    @Override
    public void onResponeStart(final String apiName) {
        // 开启进度条等资源
        if ("/withdraw/withdraw".equals(apiName)) {// 提交提现
            // The dialog is opened only for the withdraw call, but the back-cancel hook below is
            // attached to whatever loading dialog exists.
            showLoadingDialog("加载中...");
        }
        LoadingDialog mLoadingDialog = getLoadingDialog();
        if (mLoadingDialog != null) {
            mLoadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

                @Override
                public void onBackCancel(DialogInterface dialog) {
                    // Pressing back on the dialog cancels the request that started it, identified
                    // by apiName.
                    RequestManager.getInstance().cancelTask(WithdrawSubmitActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onLoading(String apiName, long total, long loaded) {

    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
        // 释放进度条等资源
        if ("/withdraw/withdraw".equals(apiName)) { //申请提现请求失败
            AppUtils.showToast("申请提现失败");
        }
        // Dismissal and task cancel happen for every API name, not just the withdraw call.
        dismissLoadingDialog();
        RequestManager.getInstance().cancelTask(this, apiName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered; the empty catch keeps
        // onDestroy from crashing.
        try {
            unregisterReceiver(closeActivityReceiver);
        } catch (Exception e) {
        }
    }

}
