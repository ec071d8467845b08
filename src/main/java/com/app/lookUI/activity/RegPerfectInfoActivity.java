/*
 * Collects the remaining profile details for a phone-number sign-up (avatar, nickname, password,
 * birthday and gender) and submits them together with the chosen avatar file. onCreate reads the
 * mobile number from the launching intent, and onClick fills the fields through picker and input
 * dialogs while keeping gender, birthday and the avatar path in fields. The next button checks
 * every value in a fixed order and only then calls userMobileRegister, which passes a parameter
 * map and the local avatar path to MediaApi.register. Its OkHttp callback runs off the UI thread
 * and posts to it to save the session, open MainActivity, broadcast the close-activity action and
 * finish. The HttpCallback methods handle the "/user/mobileReg" api through RequestManager,
 * showing and dismissing the loading dialog and removing finished tasks.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.MediaApi;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.LocationInfo;
import com.app.entity.response.UserReturnResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.widget.dialog.BirthdayDialog;
import com.app.widget.dialog.InputTextDialog;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.InsertPictureDialog;
import com.base.widget.LoadingDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RegPerfectInfoActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {
    /**
     * Gender codes sent as the "gender" parameter; the two radio buttons are kept in step with the
     * current value.
     */
    private static final int GENDER_MEN = 0;
    private static final int GENDER_WOMEN = 1;
    /**
     * Current gender choice; defaults to GENDER_MEN and is set to it again in initView.
     */
    private int gender = GENDER_MEN;
    private ImageView iv_perfect_head;
    private EditText et_perfect_nick;
    private EditText et_perfect_pwd;
    private TextView tv_perfect_birthday;
    private Button btn_perfect_next;
    private RadioButton btnMen;
    private RadioButton btnWomen;

    /**
     * Filled from the "mobile" intent extra in onCreate and sent unchanged as the "mobile"
     * parameter; an empty value stops submission.
     */
    private String mobile = "";
    /**
     * Last birthday confirmed in the dialog, in year-month-day form; reused to preselect the
     * dialog when it is opened again.
     */
    private String birthday = "";
    /**
     * Local path of the picked avatar image, handed to MediaApi.register as the file to send;
     * submission requires it to be non-empty.
     */
    private String localHeadUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.perfect_info_layout);

        // The extra is read before initView wires the click listeners, so it is set before the
        // next button can submit.
        this.mobile = getIntent().getStringExtra("mobile");
        initView();
    }

    private void initView() {
        // The whole men and women rows are clickable, not only the radio buttons, and both rows
        // are handled in onClick.
        findViewById(AppResources.IdRes.ll_perfect_men_layout).setOnClickListener(this);
        findViewById(AppResources.IdRes.ll_perfect_women_layout).setOnClickListener(this);
        btnMen = (RadioButton) findViewById(AppResources.IdRes.btn_perfect_men);
        btnWomen = (RadioButton) findViewById(AppResources.IdRes.btn_perfect_women);
        // Gender and the checked radio button must agree from the start, because only the gender
        // field is read at submit time.
        gender = GENDER_MEN;
        btnMen.setChecked(true);
        btnWomen.setChecked(false);


        this.iv_perfect_head = (ImageView) findViewById(AppResources.IdRes.iv_perfect_head);
        this.et_perfect_nick = (EditText) findViewById(AppResources.IdRes.et_perfect_nick);
        this.tv_perfect_birthday = (TextView) findViewById(AppResources.IdRes.tv_perfect_birthday);
        this.et_perfect_pwd = (EditText) findViewById(AppResources.IdRes.et_perfect_pwd);
        this.btn_perfect_next = (Button) findViewById(AppResources.IdRes.btn_perfect_next);

        iv_perfect_head.setOnClickListener(this);
        // Nickname and password fields open an input dialog on click; the text returned by the
        // dialog replaces the field content.
        et_perfect_nick.setOnClickListener(this);
        et_perfect_pwd.setOnClickListener(this);
        tv_perfect_birthday.setOnClickListener(this);
        btn_perfect_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.iv_perfect_head) {
            //  头像
            showInsertSinglePictureDialog(new InsertPictureDialog.ImageAddListener() {
                @Override
                public void onAddImageFinish(String url, Bitmap bitmap) {
                    // The picker may return no path; only a non-empty path updates localHeadUrl
                    // and the circular-cropped preview, so an empty result keeps the previous
                    // avatar.
                    if(!StringUtils.isEmpty(url)){
                        LogUtil.log("Test", "imagePath:" + url);
                        localHeadUrl = url;
                        Glide.with(RegPerfectInfoActivity.this)
                                .load(url)
                                .bitmapTransform(new CropCircleTransformation(RegPerfectInfoActivity.this))
                                .into(iv_perfect_head);
                    }
                }
            });

        } else if (v.getId() == AppResources.IdRes.et_perfect_nick) {
            //昵称
            InputTextDialog dialog = InputTextDialog.newInstance("", "");
            dialog.setCallback(new InputTextDialog.TextCallback() {
                @Override
                public void onCallBackText(String text) {
                    et_perfect_nick.setText(text);
                }
            });
            dialog.show(getSupportFragmentManager(), "inputTextDialog");

        } else if (v.getId() == AppResources.IdRes.et_perfect_pwd) {
            // 密码
            InputTextDialog dialog = InputTextDialog.newInstance("", "");
            dialog.setCallback(new InputTextDialog.TextCallback() {
                @Override
                public void onCallBackText(String text) {
                    et_perfect_pwd.setText(text);
                }
            });
            dialog.show(getSupportFragmentManager(), "inputTextDialog");

        } else if (v.getId() == AppResources.IdRes.tv_perfect_birthday) {
            // 生日
            BirthdayDialog dialog;
            // With no earlier choice the dialog opens with an empty start value; otherwise the
            // previous year-month-day string is passed back in. The second argument 2 is the same
            // in both cases.
            if (StringUtils.isEmpty(birthday)) {
                dialog = BirthdayDialog.newInstance("", 2);
            } else {
                dialog = BirthdayDialog.newInstance(birthday, 2);
            }
            dialog.show(getSupportFragmentManager(), "dialog");
            dialog.setListener(new BirthdayDialog.OnCompleteListener() {
                @Override
                public void onComplete(String year, String month, String day) {
                    // For example year "1990", month "5" and day "12" give "1990-5-12", which is
                    // shown in the text view and read back from it on submit.
                    birthday = year + "-" + month + "-" + day;
                    tv_perfect_birthday.setText(birthday);
                }
            });

        } else if (v.getId() == AppResources.IdRes.ll_perfect_men_layout) {
            // Tapping a row updates both the stored gender and the two radio buttons so exactly
            // one stays checked.
            gender = GENDER_MEN;
            btnMen.setChecked(true);
            btnWomen.setChecked(false);
        } else if (v.getId() == AppResources.IdRes.ll_perfect_women_layout) {
            gender = GENDER_WOMEN;
            btnMen.setChecked(false);
            btnWomen.setChecked(true);
        } else if (id == AppResources.IdRes.btn_perfect_next) {
            // next
            String nick = et_perfect_nick.getText().toString().trim();
            // The submitted birthday is taken from the text view rather than the birthday field;
            // after the dialog completes both hold the same string.
            String birthdayText = tv_perfect_birthday.getText().toString().trim();
            String pwd = et_perfect_pwd.getText().toString().trim();

            // Checks stop at the first empty value, in this order: mobile, nickname, birthday,
            // password, avatar; registration starts only when all five are non-empty.
            if (StringUtils.isEmpty(mobile)) {
                AppUtils.showToast("");
            } else if (StringUtils.isEmpty(nick)) {
                AppUtils.showToast("");
            } else if (StringUtils.isEmpty(birthdayText)) {
                AppUtils.showToast("");
            } else if (StringUtils.isEmpty(pwd)) {
                AppUtils.showToast("");
            } else if (StringUtils.isEmpty(localHeadUrl)) {
                AppUtils.showToast("");
            } else {
                userMobileRegister(nick, birthdayText, pwd, localHeadUrl);
            }
        }
    }

    /**
     * Builds the form map and sends it with the avatar path; the loading dialog shown here is
     * dismissed on the failure path and at the start of the response path.
     */
    private void userMobileRegister(String nick, String birthday, String pwd, String headUrl) {
        showLoadingDialog("");
        // Location comes from the application singleton and is serialized with toJson2 into one
        // string parameter.
        LocationInfo locationInfo = LookApplication.getInstance().getLocationInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("nickName", nick);
        params.put("birthday", birthday);
        params.put("password", pwd);
        // Gender is read at call time, so it reflects the last row tapped.
        params.put("gender", gender);
        params.put("locationInfo", LookApplication.getInstance().toJson2(locationInfo));

        MediaApi.register(params, headUrl, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp delivers this callback off the UI thread, so dismissing the dialog and
                // showing toasts are posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        // The exception message is compared with fixed code strings; an empty
                        // message and each listed code get their own toast, and any other message
                        // only dismisses the dialog.
                        String ex = e.getMessage();
                        LogUtil.log("Test", "");
                        if (StringUtils.isEmpty(ex)) {
                            AppUtils.showToast("");
                        } else if ("10002".equals(ex)) {
                            AppUtils.showToast("网络连接失败，请检查网络是否可用");
                        } else if ("10003".equals(ex)) {
                            AppUtils.showToast("");
                        } else if ("10004".equals(ex)) {
                            AppUtils.showToast("头像文件异常");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    dismissLoadingDialog();
                    // The body is read on the callback thread before posting; if reading fails,
                    // the outer catch handles it.
                    final String json = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!StringUtils.isEmpty(json)) {
                                    // A malformed body makes Gson throw, which the inner catch
                                    // turns into a log entry and a toast.
                                    UserReturnResponse entity = new Gson().fromJson(json, UserReturnResponse.class);
                                    if (entity != null) {
                                        // An isSucceed of 1 means success; any other value shows a
                                        // toast and leaves the user on this screen.
                                        if (entity.getIsSucceed() == 1) {

                                            // 注册/登录成功,保存用户信息
                                            RequestManager.getInstance().saveUserSession(entity.getUser(), entity.getSessionId(), "");
                                            // The user and session id from the response are saved
                                            // through RequestManager, with an empty third
                                            // argument, before MainActivity starts.
                                            Intent intent = new Intent(mContext, MainActivity.class);
                                            startActivity(intent);
                                            // The close-activity broadcast is caught by
                                            // RegisterActivity's receiver so that screen finishes
                                            // too; this activity finishes itself right after.
                                            sendBroadcast(new Intent("com.ralvavia.CLOSE_ACTIVITY"));
                                            finish();

                                        } else {
                                            AppUtils.showToast("");
                                        }
                                    } else {
                                        AppUtils.showToast("");
                                    }
                                } else {
                                    LogUtil.log("Test", "");
                                    AppUtils.showToast("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.log("Test", "" + e.toString());
                                AppUtils.showToast("");
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Reached when reading the body fails; the loading dialog was already
                    // dismissed at the start of the try block.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.log("Test", "" + e.toString());
                            AppUtils.showToast("");
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onResponeStart(final String apiName) {
        // The loading dialog is shown only for the mobileReg api, but the back-cancel listener is
        // attached to whatever loading dialog exists.
        if ("/user/mobileReg".equals(apiName)) {
            showLoadingDialog("");
        }
        LoadingDialog dialog = getLoadingDialog();
        if (dialog != null) {
            dialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    // Pressing back on the dialog cancels the mobileReg task held for this
                    // activity; other api names are left running.
                    if ("/user/mobileReg".equals(apiName)) {
                        RequestManager.getInstance().cancelTask(RegPerfectInfoActivity.this, apiName);
                    }
                }
            });
        }
    }

    @Override
    public void onLoading(String apiName, long total, long current) {
    }

    @Override
    public void onSuccess(String apiName, Object entity) {
        dismissLoadingDialog();
        // Handles a mobileReg result delivered through RequestManager; unlike the OkHttp path it
        // saves no session, and it finishes the activity whether or not isSucceed is 1.
        if ("/user/mobileReg".equals(apiName)) {
            if (entity != null && entity instanceof UserReturnResponse) {
                UserReturnResponse response = (UserReturnResponse) entity;
                if (response != null) {
                    if (response.getIsSucceed() == 1) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        sendBroadcast(new Intent("com.ralvavia.CLOSE_ACTIVITY"));
                    } else {
                        AppUtils.showToast("");
                    }
                } else {
                    AppUtils.showToast("");
                }
                finish();
            }
        }
        // The task is removed from RequestManager after every success, whatever the api name.
        RequestManager.getInstance().cancelTask(this, apiName);
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorno, String strMsg) {
        // Failures show the message passed in as is and remove the task.
        dismissLoadingDialog();
        AppUtils.showToast(strMsg);
        RequestManager.getInstance().cancelTask(this, apiName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
