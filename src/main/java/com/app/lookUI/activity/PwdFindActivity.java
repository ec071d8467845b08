/*
 * Password-reset screen where the user enters a phone number, an SMS code and a new password,
 * requests the code, and then confirms with the action bar's right button. Both requests go
 * through RequestManager with this activity as the HttpCallback. onResponeStart, onSuccess and
 * onFailure tell the two requests apart by their API path string. The send-code view becomes
 * clickable only while the number field holds exactly 11 characters. After a successful code
 * request, a Handler countdown disables the view for 30 seconds before re-enabling it, and
 * onDestroy drops any pending countdown step.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.AppResources;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.request.ResetPwdCodeRequest;
import com.app.entity.request.ResetPwdRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.lookUI.LookBaseActivity;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;

public class PwdFindActivity extends LookBaseActivity implements View.OnClickListener,HttpCallback{

    private EditText et_pwd_find_mobile;
    private EditText et_pwd_find_code;
    private EditText et_pwd_find_new;
    private TextView tv_pwd_find_send_code;

    /**
     * Created lazily by the first countdown; its pending posts are removed in onDestroy.
     */
    private Handler mHandler=null;
    /**
     * Countdown length in seconds, and also the value mCountDown returns to when a countdown ends.
     */
    private int DEFAULT_COUNT_DOWN = 30;
    private int mCountDown = DEFAULT_COUNT_DOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIsInitViewShowMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_pwd_find_layout);
        // Looked up after setContentView, since the fragment comes from that layout.
        ActionBarFragment abf = (ActionBarFragment) getSupportFragmentManager()
                .findFragmentById(AppResources.IdRes.action_bar_fragment);
        abf.setLeftBtn(AppResources.DrawableRes.btn_back_selector,
                new ActionBarFragment.OnActionBarClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        abf.setTitle("找回密码");
        abf.setTextSize(25);//字体大小
        // The fields are checked in the order mobile, code, password; the first empty one shows a
        // toast and stops the request.
        abf.setRightBtn("确定", new ActionBarFragment.OnActionBarRightClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = et_pwd_find_mobile.getText().toString().trim();
                String code = et_pwd_find_code.getText().toString().trim();
                String password = et_pwd_find_new.getText().toString().trim();
                if(StringUtils.isEmpty(mobile)){
                    AppUtils.showToast("请输入手机号");
                    return;
                }
                if(StringUtils.isEmpty(code)){
                    AppUtils.showToast("请输入验证码");
                    return;
                }
                if(StringUtils.isEmpty(password)){
                    AppUtils.showToast("请输入新密码");
                    return;
                }
                resetPwd(mobile,code,password);
            }
        });
        et_pwd_find_mobile=(EditText)findViewById(AppResources.IdRes.et_pwd_find_mobile);
        et_pwd_find_code=(EditText)findViewById(AppResources.IdRes.et_pwd_find_code);
        tv_pwd_find_send_code=(TextView)findViewById(AppResources.IdRes.tv_pwd_find_send_code);
        // The view starts greyed out until the number field reaches 11 characters.
        tv_pwd_find_send_code.setTextColor(getResources().getColor(AppResources.ResColor.color_4dffffff));
        tv_pwd_find_send_code.setClickable(false);
        et_pwd_find_new=(EditText)findViewById(AppResources.IdRes.et_pwd_find_new);
        et_pwd_find_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //手机号为11位时才响应点击事件
                if(s.length() == 11) {
                    // The length is taken from the raw, untrimmed text, and any edit away from 11
                    // characters greys the view out again.
                    tv_pwd_find_send_code.setTextColor(getResources().getColor(AppResources.ResColor.btn_code_text_color_selector));
                    tv_pwd_find_send_code.setClickable(true);
                } else {
                    tv_pwd_find_send_code.setTextColor(getResources().getColor(AppResources.ResColor.color_4dffffff));
                    tv_pwd_find_send_code.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_pwd_find_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送验证码
                getCode();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode(){
        String mobile = et_pwd_find_mobile.getText().toString().trim();
        // Only emptiness is rechecked here; the 11-character rule lives in the text watcher.
        if(StringUtils.isEmpty(mobile)){
            AppUtils.showToast("请输入手机号");
            return;
        }
        resetPwdSendCode(mobile);
    }

    /**
     * 发送重置验证码
     * @param mobile
     */
    private void resetPwdSendCode(String mobile) {
        ResetPwdCodeRequest request=new ResetPwdCodeRequest(mobile);
        RequestManager.getInstance().sendResetPwdCode(request,ReturnMsgResponse.class,this);
    }

    private void resetPwd(String mobile, String code, String password) {
        ResetPwdRequest request=new ResetPwdRequest(mobile,code,password);
        RequestManager.getInstance().resetPassword(request,ReturnMsgResponse.class,this);
    }

    /**
     * Unused, because each view gets its own listener in onCreate.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Both request paths show the same loading dialog, and pressing back on it cancels the task
     * for the path that started it.
     */
    @Override
    public void onResponeStart(final String apiName){
        if("/sms/resetPwdSmsCode".equals(apiName)){
            showLoadingDialog("加载中...");
        }else if("/user/resetPwd".equals(apiName)){
            showLoadingDialog("加载中...");
        }
        // Null-checked because the base class may not have a dialog to return.
        LoadingDialog loadingDialog = getLoadingDialog();
        if(null != loadingDialog) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    // 取消任务
                    RequestManager.getInstance().cancelTask(PwdFindActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onLoading(String tag, long count, long current) {

    }

    @Override
    public void onSuccess(String tag, Object object) {
        dismissLoadingDialog();
        if ("/sms/resetPwdSmsCode".equals(tag)) {
            if (object instanceof ReturnMsgResponse) {
                ReturnMsgResponse response = (ReturnMsgResponse) object;
                if (response != null) {
                    // The countdown starts only on a success flag of 1, while the server message
                    // is shown either way.
                    if (response.getIsSucceed() == 1) {
                        //验证码发送成功
                        countDown();
                    }
                    AppUtils.showToast(response.getMsg());
                }
            }
        }else if("/user/resetPwd".equals(tag)){
            if (object instanceof ReturnMsgResponse) {
                ReturnMsgResponse response = (ReturnMsgResponse) object;
                if (response != null) {
                    // A successful reset closes the screen, and the toast still shows the server
                    // message.
                    if (response.getIsSucceed() == 1) {
                        //重置成功
                        finish();
                    }
                    AppUtils.showToast(response.getMsg());
                }
            }
        }
    }

    /**
     * The view is disabled and shows "30s" at once, then each posted step lowers the count one
     * second later: 29s down to 10s, then the zero-padded 09s through 01s. At 0 the view is
     * re-enabled, the counter reset and the label restored.
     */
    private void countDown(){
        if(tv_pwd_find_send_code!=null) {
            tv_pwd_find_send_code.setEnabled(false);
            tv_pwd_find_send_code.setText(mCountDown+"s");
            if(mHandler==null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCountDown--;
                    if(mCountDown>0){
                        // Single digits get a leading zero, so 9 shows as "09s".
                        tv_pwd_find_send_code.setText(mCountDown<10?("0"+mCountDown+"s"):(mCountDown+"s"));
                        mHandler.postDelayed(this,1000);
                    }else{
                        tv_pwd_find_send_code.setEnabled(true);
                        // Reset so the next successful code request counts from 30 again.
                        mCountDown=DEFAULT_COUNT_DOWN;
                        tv_pwd_find_send_code.setText("获取验证码");
                        mHandler.removeCallbacks(this);
                    }
                }
            },1000);
        }
    }

    @Override
    public void onFailure(String tag, Throwable error, int errno,
                          String strMsg) {
        // Either request failing shows strMsg, with no check for an empty message.
        dismissLoadingDialog();
        AppUtils.showToast(strMsg);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending post on this Handler, so a countdown step cannot run
        // after the screen is gone.
        if(mHandler!=null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
