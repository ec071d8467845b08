/*
 * Runs the password login screen. The back image finishes it, and the login button sends the
 * trimmed phone and password, with the current location, through RequestManager. Results come back
 * through the HttpCallback methods here. A successful reply opens MainActivity, broadcasts the
 * close-activity action so every registered login screen finishes, and then finishes this one.
 * Like the SMS screen, it registers that receiver on creation and starts its permission
 * dispatcher, which calls needs() once the three permissions are held.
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
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.LocationInfo;
import com.app.entity.request.LoginMobileRequest;
import com.app.entity.response.InitAppResponse;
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
public class LoginForPwdActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {

    private ImageView iv_look_login_back;
    private EditText et_pwd_login_phone;
    private EditText et_pwd_login_pwd;
    private Button btn_login;
    /**
     * Finishes this screen when either login screen broadcasts the close-activity action after a
     * successful login.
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

        setContentView(AppResources.LayoutRes.activity_pwd_login_layout);
        initView();
        registCloseActivityReceiver();
        LoginForPwdActivityPermissionsDispatcher.needsWithPermissionCheck(this);
    }


    private void registCloseActivityReceiver() {
        IntentFilter filter = new IntentFilter("com.ralvavia.CLOSE_ACTIVITY");
        // RECEIVER_NOT_EXPORTED is available from API 33 and keeps other apps' broadcasts out;
        // older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeActivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeActivityReceiver, filter);
        }
    }


    private void initView() {
        iv_look_login_back = (ImageView) findViewById(AppResources.IdRes.iv_pwd_login_back);
        et_pwd_login_phone = (EditText) findViewById(AppResources.IdRes.et_pwd_login_phone);
        et_pwd_login_pwd = (EditText) findViewById(AppResources.IdRes.et_pwd_login_pwd);
        btn_login = (Button) findViewById(AppResources.IdRes.btn_pwd_login);


        iv_look_login_back.setOnClickListener(this);
        // Unlike the SMS screen, the login button is never disabled here, so onClick is the only
        // place where empty fields are caught.
        btn_login.setOnClickListener(this);

        et_pwd_login_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.length();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (AppResources.IdRes.iv_pwd_login_back == id) {
            finish();
        } else if (AppResources.IdRes.btn_pwd_login == id) {
            String phone = et_pwd_login_phone.getText().toString().trim();
            String code = et_pwd_login_pwd.getText().toString().trim();
            // Both fields are trimmed, so input made only of spaces counts as empty and shows a
            // toast instead of sending a request.
            if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
                AppUtils.showToast("请输入手机号或密码");
            } else {

                // The value named code is the password field's text and becomes the pwd argument
                // of loginMobile.
                loginMobile(phone, code);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when nothing is registered; the catch lets destruction finish.
        // There is no countdown handler here to release.
        try {
            unregisterReceiver(closeActivityReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public void onResponeStart(final String apiName) {
        // Only the password-login path shows a dialog; the init request sent from needs() does
        // not.
        if ("/user/login".equals(apiName)) {
            showLoadingDialog("正在登录");
        }

        // Pressing back on whatever dialog is showing cancels the request named by apiName.
        LoadingDialog loadingDialog = getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dlg) {
                    RequestManager.getInstance().cancelTask(LoginForPwdActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object object) {
        // The dialog is dismissed for every successful reply; replies for other paths, such as app
        // init, are otherwise ignored.
        dismissLoadingDialog();
        if ("/user/login".equals(apiName)) {
            if (object instanceof UserReturnResponse) {
                UserReturnResponse response = (UserReturnResponse) object;
                if (response != null) {
                    int isSucceed = response.getIsSucceed();
                    if (isSucceed == 1) {
                        startActivity(new Intent(mContext, MainActivity.class));
                        // closes the other open login screens
                        sendBroadcast(new Intent("com.ralvavia.CLOSE_ACTIVITY"));
                        finish();
                    } else {
                        // Unlike the SMS screen, a refused login shows the same fixed toast as an
                        // unexpected reply, not the server's message.
                        AppUtils.showToast("登录失败，稍后重试");
                    }
                } else {
                    AppUtils.showToast("登录失败，稍后重试");
                }
            } else {
                AppUtils.showToast("登录失败，稍后重试");
            }
        }
    }


    @Override
    public void onFailure(String apiName, Throwable error, int statusCode, String errorMsg) {
        // The server's error message is preferred, and the fixed fallback toast is used when it is
        // empty.
        dismissLoadingDialog();
        if (!StringUtils.isEmpty(errorMsg)) {
            AppUtils.showToast(errorMsg);
        } else {
            AppUtils.showToast("登录失败，稍后重试");
        }
    }


    private void loginMobile(String phone, String pwd) {
        // The location the application currently holds is sent with the phone and password; the
        // reply is parsed as UserReturnResponse for onSuccess under the password-login path.
        LocationInfo locationInfo = LookApplication.getInstance().getLocationInfo();
        LoginMobileRequest model = new LoginMobileRequest(phone, pwd, locationInfo);
        RequestManager.getInstance().loginMobile(model, UserReturnResponse.class, this);
    }


    @NeedsPermission({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void needs() {
        // Runs once the dispatcher sees all three permissions held, but checks only
        // READ_PHONE_STATE again before setting up platform info, recording a UmsAgent event and
        // requesting app init.
        if (PermissionUtil.checkPermission(BaseApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE)) {
            LookApplication.getInstance().initPlatformInfo();
            UmsAgent.onEvent(mContext, "jihuo");
            RequestManager.getInstance().requestInitApp(InitAppResponse.class, this);
        }

    }


    @OnShowRationale({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void showRationale(PermissionRequest request) {
        // Goes straight to the system prompt with no explanation shown.
        request.proceed();
    }


    @OnPermissionDenied({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void denied() {
        // Reached when the user refuses but can still be asked again.
        AppUtils.showToast("您已经禁止了相关权限");
    }


    @OnNeverAskAgain({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void neverAskAgain() {
        // Reached when the system will no longer prompt, so the permissions must be enabled in
        // settings.
        showPowerAlertDialog("您已经禁止了相关权限,需要手动开启,不开启可能影响应用正常使用");

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which routes it to needs, denied or neverAskAgain.
        LoginForPwdActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
