/*
 * Entry registration screen: the user picks a birthday and sex and submits a one-tap registration,
 * or opens the password login, phone login or user agreement screens. onCreate builds the views,
 * registers a receiver that finishes this screen on the close-activity broadcast (sent, for
 * example, by RegPerfectInfoActivity after registration), and starts the phone-state and location
 * permission flow through the generated RegisterActivityPermissionsDispatcher. Once phone-state
 * permission is held, needs() initializes platform info and requests app initialization.
 * Submitting builds a UserRegRequest and sends it through RequestManager, whose HttpCallback
 * results drive the loading dialog and the move to MainActivity.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.LocationInfo;
import com.app.entity.request.UserRegRequest;
import com.app.entity.response.InitAppResponse;
import com.app.entity.response.UserReturnResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.widget.dialog.BirthdayDialog;
import com.base.BaseApplication;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;
import com.wbtech.ums.a_2;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation makes PermissionsDispatcher generate RegisterActivityPermissionsDispatcher, which
 * calls the annotated permission methods below, so those methods must not be private.
 */
@RuntimePermissions
public class RegisterActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {

    private TextView pwdLogin;
    private TextView phoneLogin;

    private TextView tv_reg_birthday;
    private TextView tv_reg_boy;
    private TextView tv_reg_girl;
    private TextView tv_look_reg_open;
    private ImageView iv_look_reg_close;
    private TextView tvProtocal;
    /**
     * Chosen birthday as year-month-day; empty until the dialog completes, and an empty value
     * blocks submission.
     */
    private String birthday_txt = "";
    /**
     * 0 selects boy and 1 girl in setSexData; the value goes unchanged into UserRegRequest.
     */
    private int sex = 0;

    /**
     * Finishes this screen only for the close action; the second action in the filter reaches
     * onReceive but fails the check here.
     */
    private final BroadcastReceiver closeActivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.ralvavia.CLOSE_ACTIVITY".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRestoreInstanceState(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_register_layout);
        initView();
        // Registered after the views exist and unregistered in onDestroy.
        registCloseActivityReceiver();
        // needs() runs at once if the permissions are already granted, otherwise after the system
        // dialog returns through onRequestPermissionsResult.
        RegisterActivityPermissionsDispatcher.needsWithPermissionCheck(RegisterActivity.this);
    }

    private void registCloseActivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralvavia.CLOSE_ACTIVITY");
        filter.addAction("com.ralvavia.WX_LOGIN");
        // On API 33 and above the flag overload is used; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app, which is where the close action is sent.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeActivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeActivityReceiver, filter);
        }
    }

    private void initView() {
        iv_look_reg_close = (ImageView) findViewById(AppResources.IdRes.iv_look_reg_close);
        pwdLogin = (TextView) findViewById(AppResources.IdRes.tv_look_reg_pwd_login);
        phoneLogin = (TextView) findViewById(AppResources.IdRes.tv_look_reg_phone_login);


        tv_reg_birthday = (TextView) findViewById(AppResources.IdRes.tv_reg_birthday);
        tv_reg_boy = (TextView) findViewById(AppResources.IdRes.tv_reg_boy);
        tv_reg_girl = (TextView) findViewById(AppResources.IdRes.tv_reg_girl);
        tv_look_reg_open = (TextView) findViewById(AppResources.IdRes.tv_look_reg_open);
        tvProtocal = (TextView) findViewById(AppResources.IdRes.tv_look_reg_protocol);


        pwdLogin.setOnClickListener(this);
        phoneLogin.setOnClickListener(this);
        iv_look_reg_close.setOnClickListener(this);


        tv_reg_birthday.setOnClickListener(this);
        tv_reg_boy.setOnClickListener(this);
        tv_reg_girl.setOnClickListener(this);
        tv_look_reg_open.setOnClickListener(this);
        tvProtocal.setOnClickListener(this);


        // The first display reflects the field defaults: an empty birthday and sex 0.
        tv_reg_birthday.setText(birthday_txt);
        setSexData(sex);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppResources.IdRes.tv_look_reg_pwd_login == id) {
            // 密码登录
            a_2.e(mContext, "pwdloginBtnClick");
            Intent intent = new Intent(mContext, LoginForPwdActivity.class);
            startActivity(intent);

        } else if (AppResources.IdRes.tv_look_reg_phone_login == id) {
            // 手机登录

            a_2.e(mContext, "phoneloginBtnClick");
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
        } else if (AppResources.IdRes.iv_look_reg_close == id) {
            // 关闭
            finish();
        } else if (AppResources.IdRes.tv_look_reg_protocol == id) {
            // 用户协议
            showWebViewActivity("http://app.example/userAgreement.html","");
        } else if (AppResources.IdRes.tv_reg_birthday == id) {
            // 生日
            BirthdayDialog dialog;
            // With no earlier choice the dialog opens with an empty start value; otherwise the
            // previous birthday string is passed back in.
            if (StringUtils.isEmpty(birthday_txt)) {
                dialog = BirthdayDialog.newInstance("",2);
            } else {
                dialog = BirthdayDialog.newInstance(birthday_txt,2);
            }
            dialog.show(getSupportFragmentManager(), "dialog");
            dialog.setListener(new BirthdayDialog.OnCompleteListener() {
                @Override
                public void onComplete(String year, String month, String day) {
                    // For example "1995", "8" and "3" give "1995-8-3", stored and shown in the
                    // text view.
                    birthday_txt = year + "-" + month + "-" + day;
                    tv_reg_birthday.setText(birthday_txt);
                }
            });
        } else if (AppResources.IdRes.tv_reg_boy == id) {
            // 男
            sex = 0;
            // Store the choice, then restyle both buttons so only the selected one has the
            // highlighted background and white text.
            setSexData(sex);
        } else if (AppResources.IdRes.tv_reg_girl == id) {
            // 女
            sex = 1;
            setSexData(sex);
        } else if (AppResources.IdRes.tv_look_reg_open == id) {
            // 提交
            if (StringUtils.isEmpty(birthday_txt)) {
                AppUtils.showToast("");
            } else {
                LogUtil.log("Test", "birthday:" + birthday_txt);
                LogUtil.log("Test", "" + sex);
                regOneKeyUser(birthday_txt, sex);
            }
        }
    }

    /**
     * Location from the application singleton goes into the request; UserReturnResponse is passed
     * as the result class so onSuccess gets that type for "/user/register".
     */
    private void regOneKeyUser(String birthday, int sex) {
        LocationInfo locationInfo = LookApplication.getInstance().getLocationInfo();
        UserRegRequest request = new UserRegRequest(birthday, sex, locationInfo);
        RequestManager.getInstance().register(request, UserReturnResponse.class, this);
    }

    @Override
    public void onSuccess(String apiName, Object object) {
        // The loading dialog is dismissed for every api name before the result is checked.
        dismissLoadingDialog();
        if ("/user/register".equals(apiName)) {
            if (object instanceof UserReturnResponse) {
                UserReturnResponse entity = (UserReturnResponse) object;
                if (entity != null) {
                    // An isSucceed of 1 opens MainActivity and broadcasts the close action so
                    // other registered screens finish; any other value shows a toast and stays
                    // here.
                    if (entity.getIsSucceed() == 1) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        sendBroadcast(new Intent("com.ralvavia.CLOSE_ACTIVITY"));
                        finish();
                    } else {
                        AppUtils.showToast("");
                    }
                } else {
                    AppUtils.showToast("");
                }
            }
        }
        // The task is removed from RequestManager after every success, whatever the api name.
        RequestManager.getInstance().cancelTask(this, apiName);
    }

    @Override
    public void onResponeStart(final String apiName) {
        if ("/user/register".equals(apiName)) {
            showLoadingDialog("");
        }
        // The back-cancel listener cancels the task for any api name, not only "/user/register".
        LoadingDialog dialog = getLoadingDialog();
        if (dialog != null) {
            dialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    RequestManager.getInstance().cancelTask(RegisterActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onFailure(final String apiName, final Throwable error, int errorno, String strMsg) {
        // A server message is shown only when it is non-empty; the dialog is dismissed either way.
        if (!StringUtils.isEmpty(strMsg)) {
            AppUtils.showToast(strMsg);
        }
        dismissLoadingDialog();
    }

    @Override
    public void onLoading(String apiName, long total, long current) {
    }

    /**
     * Values other than 0 or 1 leave both buttons' styling unchanged.
     */
    private void setSexData(int sex) {
        if (sex == 0) {
            tv_reg_boy.setBackgroundResource(AppResources.DrawableRes.reg_round_p_bg);
            tv_reg_boy.setTextColor(getResources().getColor(AppResources.ResColor.white));
            tv_reg_girl.setBackgroundResource(AppResources.DrawableRes.reg_round_n_bg);
            tv_reg_girl.setTextColor(getResources().getColor(AppResources.ResColor.color_cacaca));
        } else if (sex == 1) {
            tv_reg_boy.setBackgroundResource(AppResources.DrawableRes.reg_round_n_bg);
            tv_reg_boy.setTextColor(getResources().getColor(AppResources.ResColor.color_cacaca));
            tv_reg_girl.setBackgroundResource(AppResources.DrawableRes.reg_round_p_bg);
            tv_reg_girl.setTextColor(getResources().getColor(AppResources.ResColor.white));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the exception is caught so
        // onDestroy still completes.
        try {
            unregisterReceiver(closeActivityReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @NeedsPermission({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void needs() {
        // READ_PHONE_STATE is checked again before initializing platform info and sending the
        // init-app request, whose result also comes back through this activity's HttpCallback
        // methods.
        if (PermissionUtil.hasPermission(BaseApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)) {
            LookApplication.getInstance().initPlatformInfo();
            a_2.a(mContext, "");
            RequestManager.getInstance().requestInitApp(InitAppResponse.class, RegisterActivity.this);
        }
    }

    @OnShowRationale({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void showRationale(PermissionRequest request) {
        // Goes straight on to the system permission request without showing an explanation first.
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void denied() {
        // Called when any of the requested permissions is refused.
        AppUtils.showToast("您已经禁止了相关权限");
    }

    @OnNeverAskAgain({Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void neverAskAgain() {
        // Called when the user has chosen not to be asked again; shows a dialog asking them to
        // enable the permissions by hand.
        showPowerAlertDialog("您已经禁止了相关权限,需要手动开启,不开启可能影响应用正常使用");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to the generated dispatcher, which then calls needs, denied or
        // neverAskAgain.
        RegisterActivityPermissionsDispatcher.onRequestPermissionsResult(RegisterActivity.this, requestCode, grantResults);
    }
}
