/*
 * Runs the SMS-code login screen. The phone and code fields turn two buttons on and off. A click
 * sends either a code request or a login request through RequestManager, and the results come back
 * through the HttpCallback methods on this activity. A successful code request starts a 60-second
 * countdown on the get-code text. A successful login opens MainActivity, broadcasts the
 * close-activity action so that each login screen registered for it finishes, and then finishes
 * itself. On creation the screen also starts its permission dispatcher, which calls needs() once
 * the phone-state and location permissions are held.
 */
package com.app.lookUI.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.LocationInfo;
import com.app.entity.request.SmsCodeGetRequest;
import com.app.entity.request.UserMobileLoginRequest;
import com.app.entity.response.InitAppResponse;
import com.app.entity.response.ReturnMsgResponse;
import com.app.entity.response.UserReturnResponse;
import com.app.lookUI.LookBaseActivity;
import com.base.BaseApplication;
import com.base.util.PermissionUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;
import com.wbtech.ums.UmsAgent;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class LoginActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {
    private ImageView iv_look_login_back;
    private EditText et_look_login_phone;
    private EditText et_look_login_code;
    private TextView tv_look_login_getcode;
    private Button btn_login;
    /**
     * Finishes this screen when the close-activity action arrives. Both login screens send that
     * action after a successful login, so one broadcast closes every login screen that has
     * registered this receiver.
     */
    private final BroadcastReceiver closeActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ralvavia.CLOSE_ACTIVITY".equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.onRestoreInstanceState(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_login_layout);
        initView();
        // Registered here and released in onDestroy, so the receiver lives exactly as long as the
        // activity.
        registCloseActivityReceiver();
        // If all three permissions are already held, this runs needs() at once; otherwise it
        // starts the system prompt, whose answer arrives in onRequestPermissionsResult.
        LoginActivityPermissionsDispatcher.needsWithPermissionCheck(this);

    }


    private void registCloseActivityReceiver() {
        IntentFilter filter = new IntentFilter("com.ralvavia.CLOSE_ACTIVITY");
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts out,
        // which is enough because the action is sent by this app's own login screens. Older
        // versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeActivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeActivityReceiver, filter);
        }
    }

    private void initView() {
        iv_look_login_back = (ImageView) findViewById(AppResources.IdRes.iv_look_login_back);
        et_look_login_phone = (EditText) findViewById(AppResources.IdRes.et_look_login_phone);
        btn_login = (Button) findViewById(AppResources.IdRes.btn_look_login);
        et_look_login_code = (EditText) findViewById(AppResources.IdRes.et_look_login_code);
        tv_look_login_getcode = (TextView) findViewById(AppResources.IdRes.tv_look_login_getcode);
        // The get-code text starts greyed and unclickable and stays that way until the phone
        // watcher below turns it on.
        tv_look_login_getcode.setOnClickListener(this);
        tv_look_login_getcode.setTextColor(getResources().getColor(AppResources.ResColor.color_4dffffff));
        tv_look_login_getcode.setClickable(false);

        iv_look_login_back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        // The login button also starts disabled, until the code watcher finds both fields
        // non-empty.
        btn_login.setTextColor(getResources().getColor(AppResources.ResColor.color_4dffffff));
        btn_login.setClickable(false);
        et_look_login_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is taken from the untrimmed text, so spaces count. A 12-character
                // paste leaves the button off, and eleven spaces turn it on.
                int len = s.length();
                // the code button is only enabled for an 11-digit mobile number
                if (len == 11) {
                    tv_look_login_getcode.setTextColor(getResources().getColor(AppResources.ResColor.color_feeebf));
                    tv_look_login_getcode.setClickable(true);
                } else {
                    tv_look_login_getcode.setTextColor(getResources().getColor(AppResources.ResColor.color_4dffffff));
                    tv_look_login_getcode.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_look_login_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.length();
                // This runs only when the code field changes. The phone is checked trimmed, but
                // the code length is not trimmed, so a code made only of spaces enables the button
                // and onClick's trimmed check then rejects it with a toast.
                if (StringUtils.isEmpty(et_look_login_phone.getText().toString().trim()) || len <= 0) {
                    btn_login.setTextColor(getResources().getColor(AppResources.ResColor.color_4dffffff));
                    btn_login.setClickable(false);
                } else {
                    btn_login.setTextColor(getResources().getColor(AppResources.ResColor.white));
                    btn_login.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (AppResources.IdRes.iv_look_login_back == id) {
            finish();
        } else if (AppResources.IdRes.tv_look_login_getcode == id) {
            // 获取验证码
            String phone = et_look_login_phone.getText().toString().trim();
            // This check is still needed because the click state follows the untrimmed length.
            // Eleven spaces make the text clickable but trim to empty here, so the user gets a
            // toast instead of a request.
            if (StringUtils.isEmpty(phone)) {
                AppUtils.showToast("请输入手机号");
            } else {
                getSmsCode(phone);
            }
        } else if (AppResources.IdRes.btn_look_login == id) {
            // 短信登录
            String phone = et_look_login_phone.getText().toString().trim();
            String code = et_look_login_code.getText().toString().trim();
            // Both values are trimmed first, so blank input never reaches loginMobile.
            if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
                AppUtils.showToast("请输入手机号或验证码");
            } else {
                loginMobile(phone, code);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // swallowing it lets destruction finish.
        try {
            unregisterReceiver(closeActivityReceiver);
        } catch (Exception e) {
        }
        // Removing every pending callback stops a running countdown from touching the text view
        // after the activity is gone. Setting the handler to null makes a later countDown create a
        // new one.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void onResponeStart(final String apiName) {
        // Picks the loading message by API path. Any other path, such as the init request sent
        // from needs(), shows no dialog here.
        if ("/user/mobileLogin".equals(apiName)) {
            showLoadingDialog("正在登录");
        } else if ("/sms/sendMobileLoginSmsCode".equals(apiName)) {
            showLoadingDialog("加载中");
        }

        // The back-cancel hook goes on whatever dialog the base class currently holds, so pressing
        // back cancels the request named by apiName through RequestManager.
        LoadingDialog loadingDialog = getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dlg) {
                    RequestManager.getInstance().cancelTask(LoginActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object object) {
        // Dismissed first on every success, whatever the path. Replies for other paths, such as
        // the init request, are not handled any further.
        dismissLoadingDialog();
        if ("/sms/sendMobileLoginSmsCode".equals(apiName)) {

            if (object != null) {
                if (object instanceof ReturnMsgResponse) {
                    ReturnMsgResponse response = (ReturnMsgResponse) object;
                    if (response != null) {

                        int isSucceed = response.getIsSucceed();
                        // The server message is shown whether or not the request succeeded. Only
                        // isSucceed == 1 starts the countdown, so a refused request leaves the
                        // get-code text usable.
                        AppUtils.showToast(response.getMsg());
                        if (isSucceed == 1) {
                            countDown();
                        }
                    }

                }
            }
        } else if ("/user/mobileLogin".equals(apiName)) {
            if (object instanceof UserReturnResponse) {
                UserReturnResponse response = (UserReturnResponse) object;
                if (response != null) {
                    int isSucceed = response.getIsSucceed();
                    // A value of 1 means success; any other value shows the server's message
                    // instead of moving on.
                    if (isSucceed == 1) {
                        startActivity(new Intent(mContext, MainActivity.class));
                        // closes the other open login screens
                        sendBroadcast(new Intent("com.ralvavia.CLOSE_ACTIVITY"));
                        finish();
                    } else {
                        AppUtils.showToast(response.getMsg());
                    }
                } else {
                    AppUtils.showToast("登录失败，稍后重试");
                }
            } else {
                AppUtils.showToast("登录失败，稍后重试");
            }
        }
    }


    /**
     * Created lazily by countDown and cleared in onDestroy; it drives the one-second countdown
     * ticks.
     */
    private Handler mHandler = null;

    private int DEFAULT_COUNT_DOWN = 60;
    /**
     * Holds the seconds left. It is reset to DEFAULT_COUNT_DOWN when a countdown ends, so the next
     * one starts from 60 again.
     */
    private int mCountDown = DEFAULT_COUNT_DOWN;

    /**
     * Disables the get-code text and ticks once per second. Starting from 60 it shows 60s, then
     * 59s after one second, and so on down to 1s. On the tick where the count reaches 0 it
     * re-enables the text, restores its label and resets the count, about 60 seconds in all.
     */
    private void countDown() {
        if (tv_look_login_getcode != null) {
            tv_look_login_getcode.setEnabled(false);
            tv_look_login_getcode.setText(mCountDown + "s");
            if (mHandler == null) {
                mHandler = new Handler();
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCountDown--;
                    if (mCountDown > 0) {
                        tv_look_login_getcode.setText(mCountDown + "s");
                        // The runnable posts itself again, so one initial post drives the whole
                        // countdown.
                        mHandler.postDelayed(this, 1000);
                    } else {
                        tv_look_login_getcode.setEnabled(true);
                        mCountDown = DEFAULT_COUNT_DOWN;
                        tv_look_login_getcode.setText("获取验证码");
                        mHandler.removeCallbacks(this);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onFailure(String apiName, Throwable error, int statusCode, String errorMsg) {
        // Any failing request ends up here, including the code request. The server's error message
        // is preferred, and a fixed fallback toast is used when it is empty.
        dismissLoadingDialog();
        if (!StringUtils.isEmpty(errorMsg)) {
            AppUtils.showToast(errorMsg);
        } else {
            AppUtils.showToast("登录失败，稍后重试");
        }
    }

    private void getSmsCode(String phone) {
        SmsCodeGetRequest model = new SmsCodeGetRequest(phone);
        // The reply is parsed as ReturnMsgResponse; onSuccess expects it under the send-code path.
        RequestManager.getInstance().sendLoginSmsCode(model, ReturnMsgResponse.class, this);
    }

    private void loginMobile(String phone, String code) {
        // The location the application currently holds is sent along with the phone and code. The
        // reply is parsed as UserReturnResponse for onSuccess.
        LocationInfo locationInfo = LookApplication.getInstance().getLocationInfo();
        UserMobileLoginRequest model = new UserMobileLoginRequest(phone, code, locationInfo);
        RequestManager.getInstance().mobileLogin(model, UserReturnResponse.class, this);
    }


    @NeedsPermission({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void needs() {
        // The dispatcher calls this once all three permissions are held, but only READ_PHONE_STATE
        // is checked again before platform info is set up, a UmsAgent event is recorded and app
        // init is requested.
        if (PermissionUtil.checkPermission(BaseApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE)) {
            LookApplication.getInstance().initPlatformInfo();
            UmsAgent.onEvent(mContext, "jihuo");
            RequestManager.getInstance().requestInitApp(InitAppResponse.class, this);
        }

    }


    @OnShowRationale({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void showRationale(PermissionRequest request) {
        // Goes straight to the system prompt without showing any explanation.
        request.proceed();
    }


    @OnPermissionDenied({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void denied() {
        // Reached when the user refuses but the system can still ask again later.
        AppUtils.showToast("您已经禁止了相关权限");
    }


    @OnNeverAskAgain({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void neverAskAgain() {
        // Reached when the system will no longer show the prompt, so the permissions can only be
        // granted from settings.
        showPowerAlertDialog("您已经禁止了相关权限,需要手动开启,不开启可能影响应用正常使用");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can route its request code to needs, denied or
        // neverAskAgain.
        LoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
