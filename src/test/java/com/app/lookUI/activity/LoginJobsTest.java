/*
 * Runs the login and account flows end to end under Robolectric against the in-process TestServer.
 * Each test starts from a new install (freshStart) or from a logged-in home screen (Screens.home)
 * and clicks through the app's activities. It then checks what is shown, such as a toast, the next
 * activity or a field, and what the server holds: sessions, SMS codes and logins that work. The
 * server is reset only once for the class, so users and sessions from one test remain during later
 * ones, and tests make their own users and random mobiles. The private helpers imitate what lies
 * outside the app: WeChat's callback intent, the gallery's pick result, a user registered on
 * another device over HTTP, and typing.
 */
package com.app.lookUI.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.AppStart;
import com.app.LookApplication;
import com.app.R;
import com.app.Screens;
import com.app.api.RequestManagerServerTest;
import com.app.db.AccountDatabase;
import com.app.entity.model.AccountInfo;
import com.base.AppStateManager;
import com.google.gson.JsonObject;
import com.ralvavia.weiliao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import apiserver.TestServer;

/** Login and account jobs J02-J11 through the app's own screens, and a session the server drops. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Runs once before the first test only, not before each test, so server state built by one
     * test persists into later tests.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.reset();
    }

    /** J02: WeChat refuses first (no code, the guide stays), then answers with a code: wechatLogin, home. */
    @Test
    public void j02WeChatLogin() throws Exception {
        // The first tap finds no WeChat client installed, so the guide screen stays and a toast
        // says so.
        Activity guide = freshStart();
        assertEquals(GuideProcessActivity.class, Screens.click(guide, R.id.ll_guide_process_wechat).getClass());
        assertEquals("您尚未安装微信客户端", ShadowToast.getTextOfLatestToast());
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled auth answer is expected to show no new screen, to toast a failure and to
        // leave the guide open.
        assertNull(weChatAnswers(refused));
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(guide.isFinishing());
        SendAuth.Resp ok = new SendAuth.Resp();
        // nanoTime gives each run a code no earlier run has sent.
        ok.code = "wx" + System.nanoTime();
        ok.state = "look_wx_login";
        assertEquals(MainActivity.class, weChatAnswers(ok).getClass());
        // The session the app holds must map, on the server, to the same user the app shows as
        // logged in.
        assertEquals(Screens.me().getId(), TestServer.store().userIdOfSession(AppStateManager.getInstance().getSessionId()));
    }

    /** WeChat's answer to a share shows the share's result. */
    @Test
    public void weChatShareResultIsShown() {
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A share's answer goes through the same entry activity as a login's; only the toast is
        // checked.
        weChatAnswers(cancelled);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }

    /** J03: register without a birthday is refused on the screen, then birthday + girl registers. */
    @Test
    public void j03OneTapRegister() throws Exception {
        Activity register = Screens.click(freshStart(), R.id.tv_guide_process_reg);
        // Tapping open with no birthday set leaves the same activity showing, and no user is
        // stored.
        assertEquals(register, Screens.click(register, R.id.tv_look_reg_open));
        assertNull(Screens.me());
        Screens.click(register, R.id.tv_reg_birthday);
        // Finishing the age dialog without touching it accepts whatever date it starts on.
        Screens.click(register, ShadowDialog.getLatestDialog().findViewById(R.id.age_dialog_finish));
        Screens.click(register, R.id.tv_reg_girl);
        assertEquals(MainActivity.class, Screens.click(register, R.id.tv_look_reg_open).getClass());
        assertEquals(1, Screens.me().getSex());
    }

    /** J04: phone login by SMS code; a wrong code is refused first. */
    @Test
    public void j04PhoneLoginWithSmsCode() throws Exception {
        // The user is registered and bound over HTTP first, so the phone login targets an account
        // that already exists.
        String mobile = boundMobile(httpUser());
        Activity login = Screens.click(Screens.click(freshStart(), R.id.tv_guide_process_reg), R.id.tv_look_reg_phone_login);
        type(login, R.id.et_look_login_phone, mobile);
        Screens.click(login, R.id.tv_look_login_getcode);
        String code = TestServer.store().smsCode("login", mobile);
        // The wrong code always differs from the real one: if the server's code is 111111 the test
        // types 222222, and otherwise it types 111111.
        type(login, R.id.et_look_login_code, code.equals("111111") ? "222222" : "111111");
        assertEquals(login, Screens.click(login, R.id.btn_look_login));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_look_login_code, code);
        assertEquals(MainActivity.class, Screens.click(login, R.id.btn_look_login).getClass());
        assertEquals(mobile, Screens.me().getMobile());
    }

    /** J05: password login; a wrong password is refused first. */
    @Test
    public void j05PasswordLogin() throws Exception {
        JsonObject user = httpUser();
        Activity login = Screens.click(Screens.click(freshStart(), R.id.tv_guide_process_reg), R.id.tv_look_reg_pwd_login);
        // userName and password come from the register response that httpUser returns.
        type(login, R.id.et_pwd_login_phone, user.get("userName").getAsString());
        type(login, R.id.et_pwd_login_pwd, "not-it");
        assertEquals(login, Screens.click(login, R.id.btn_pwd_login));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_pwd_login_pwd, user.get("password").getAsString());
        assertEquals(MainActivity.class, Screens.click(login, R.id.btn_pwd_login).getClass());
        assertEquals(user.get("id").getAsString(), Screens.me().getId());
    }

    /** J06 on a new install: without an avatar nothing is sent; with one from the gallery the mobile registers. */
    @Test
    public void j06MobileRegisterWithAvatar() throws Exception {
        freshStart();
        String mobile = newMobile();
        // Opened directly with the "mobile" extra, so the SMS step before this screen is skipped.
        Activity reg = Robolectric.buildActivity(RegPerfectInfoActivity.class,
                new Intent().putExtra("mobile", mobile)).setup().get();
        Screens.click(reg, R.id.et_perfect_nick);
        typeInDialog(reg, "小新");
        Screens.click(reg, R.id.et_perfect_pwd);
        typeInDialog(reg, "pass1234");
        Screens.click(reg, R.id.tv_perfect_birthday);
        Screens.click(reg, ShadowDialog.getLatestDialog().findViewById(R.id.age_dialog_finish));
        // With nickname, password and birthday set but no avatar, next leaves this activity
        // showing.
        assertEquals(reg, Screens.click(reg, R.id.btn_perfect_next));
        assertFalse(reg.isFinishing());
        Screens.click(reg, R.id.iv_perfect_head);
        // The gallery row is found by its text inside the dialog's decor view.
        galleryAnswers(reg, byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        assertEquals(MainActivity.class, Screens.click(reg, R.id.btn_perfect_next).getClass());
        assertEquals(mobile, Screens.me().getMobile());
        // A non-null session from the server proves the password given on the screen was stored.
        assertNotNull(TestServer.login(mobile, "pass1234"));
    }

    /** J07 (opened directly): a too short new password is refused, then the password is reset by SMS code. */
    @Test
    public void j07ResetPasswordBySms() throws Exception {
        String mobile = boundMobile(httpUser());
        freshStart();
        Activity find = Robolectric.buildActivity(PwdFindActivity.class).setup().get();
        type(find, R.id.et_pwd_find_mobile, mobile);
        Screens.click(find, R.id.tv_pwd_find_send_code);
        // The reset code is read from the server's store under the "reset" purpose, not from an
        // SMS.
        type(find, R.id.et_pwd_find_code, TestServer.store().smsCode("reset", mobile));
        type(find, R.id.et_pwd_find_new, "123");
        // The confirm button is found by its text once and reused for both attempts.
        View ok = byText(find.getWindow().getDecorView(), "确定");
        Screens.click(find, ok);
        // "123" has 3 characters, below the 6 the toast requires, so nothing is sent and the
        // screen stays open.
        assertEquals("密码为6-16位", ShadowToast.getTextOfLatestToast());
        type(find, R.id.et_pwd_find_new, "newpass66");
        Screens.click(find, ok);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        assertTrue(find.isFinishing());
        assertNotNull(TestServer.login(mobile, "newpass66"));
    }

    /** J08 (opened directly): the help page shows its title. */
    @Test
    public void j08LoginProblemsPage() throws InterruptedException {
        freshStart();
        Activity page = Robolectric.buildActivity(LoginProblemActivity.class).setup().get();
        assertTrue(AppStart.describe(page).contains("登录遇到的问题"));
    }

    /** J09: settings, mobile row, bind; binding without the code is refused first. */
    @Test
    public void j09BindPhone() throws Exception {
        Activity settings = settings(Screens.home());
        Activity bind = Screens.click(settings, R.id.setting_item_mobile);
        String mobile = newMobile();
        type(bind, R.id.et_phone_bind_phone, mobile);
        Screens.click(bind, R.id.tv_phone_bind_getcode);
        // Tapping bind before the code field is filled keeps the bind screen and only toasts.
        assertEquals(bind, Screens.click(bind, R.id.btn_phone_bind));
        assertEquals("请输入手机号或验证码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_phone_bind_code, TestServer.store().smsCode("bind", mobile));
        Screens.click(bind, R.id.btn_phone_bind);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
        // The settings activity, still alive under the bind screen, must show the new mobile once
        // bind has finished.
        assertEquals(mobile, ((TextView) settings.findViewById(R.id.tv_setting_mobile)).getText().toString());
    }

    /** J10: log out; cancelling the question first keeps the user in. */
    @Test
    public void j10Logout() throws Exception {
        Activity safe = Screens.click(settings(Screens.home()), R.id.setting_item_account);
        // The session is captured before logout so the test can later check that the server
        // dropped it.
        String session = AppStateManager.getInstance().getSessionId();
        Screens.click(safe, R.id.rv_account_safe_exit);
        Screens.click(safe, ShadowDialog.getLatestDialog().findViewById(R.id.tv_input_text_cancel));
        // Cancelling the question must leave the server's session in place.
        assertNotNull(TestServer.store().userIdOfSession(session));
        Screens.click(safe, R.id.rv_account_safe_exit);
        Activity shown = Screens.click(safe, ShadowDialog.getLatestDialog().findViewById(R.id.tv_input_text_ok));
        assertEquals(GuideProcessActivity.class, shown.getClass());
        assertNull(Screens.me());
        // After confirming, the server no longer knows the session, and the app has cleared its
        // user.
        assertNull(TestServer.store().userIdOfSession(session));
    }

    /** J11: change the password; a wrong old password is refused first; then the phone login screen. */
    @Test
    public void j11ChangePassword() throws Exception {
        Activity safe = Screens.click(settings(Screens.home()), R.id.setting_item_account);
        String userName = Screens.me().getUserName();
        String old = Screens.me().getPassword();
        Activity modify = Screens.click(safe, R.id.rv_account_safe_modify_pwd);
        // Appending "0" always yields a string different from the real old password.
        type(modify, R.id.et_pwd_old, old + "0");
        type(modify, R.id.et_pwd_new, "newpass77");
        type(modify, R.id.et_pwd_new_sure, "newpass77");
        View save = byText(modify.getWindow().getDecorView(), "保存");
        assertEquals(modify, Screens.click(modify, save));
        assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_pwd_old, old);
        // A successful change leads to LoginActivity rather than back to settings.
        assertEquals(LoginActivity.class, Screens.click(modify, save).getClass());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(TestServer.login(userName, "newpass77"));
    }

    /** A session the server drops: the next request leads back to the guide screen. */
    @Test
    public void droppedSessionLeadsToTheGuide() throws Exception {
        MainActivity home = Screens.home();
        // Logs out on the server with the app's own session, so the app still believes it is
        // logged in.
        TestServer.post(AppStateManager.getInstance().getSessionId(), "/user/logout");
        // The next tap that asks the server meets the dropped session, and the app answers by
        // showing the guide.
        assertEquals(GuideProcessActivity.class, Screens.click(home, R.id.tv_main_follow).getClass());
        assertNull(Screens.me());
    }

    // ---- what lies outside the app, and a user's typing ----

    /** A new install: no saved account, no session; the start shows the guide. */
    private static Activity freshStart() throws InterruptedException {
        // Clears saved account and session, so AppStart.launch must land on the guide.
        Screens.newInstall();
        Activity guide = AppStart.launch();
        assertEquals(GuideProcessActivity.class, guide.getClass());
        return guide;
    }

    /**
     * Lets callers without a throws clause wait on RequestManagerServerTest.await by rethrowing an
     * interruption as an unchecked IllegalStateException.
     */
    private static void await(java.util.function.BooleanSupplier done) {
        try {
            RequestManagerServerTest.await(done);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** WeChat hands its answer to the app's callback activity, as its SDK channel does; returns what shows next. */
    private static Activity weChatAnswers(BaseResp resp) {
        // The response's fields go into a Bundle, and then into the intent as extras. The token,
        // content, SDK version, sender package and check value go in beside them under the SDK's
        // ConstantsAPI keys, so that WXEntryActivity receives the intent as it would from the
        // WeChat app.
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(answer)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, sdk)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        // The entry activity is built and set up, and AppStart.follow returns whatever screen
        // follows it.
        return AppStart.follow(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get());
    }

    /** The gallery app of the device: picking in it hands back a picture the test made. */
    private static void galleryAnswers(Activity activity, View pickRow) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a gallery activity with an ACTION_GET_CONTENT filter for any image type, so
        // the app's pick intent resolves to it.
        ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Gallery");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        pickRow.performClick();
        // Robolectric records the started intent instead of launching anything, so the test takes
        // it and checks its action.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        File picture = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64x64 ARGB bitmap compressed to PNG at quality 100 serves as the picked picture.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The recorded request is answered with RESULT_OK and the file's URI, as the gallery would
        // return it.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppStart.follow(activity);
    }

    /** A user registered by another device over HTTP: its "user" (id, userName, password). */
    private static JsonObject httpUser() {
        // Registers with no session, then returns only the "user" object of the reply; the tests
        // read id, userName and password from it.
        return TestServer.post(null, "/user/register", "birthday", "1994-04-04", "sex", 0).getAsJsonObject("user");
    }

    /** Binds a new mobile to that user over HTTP, as the user did once on another device. */
    private static String boundMobile(JsonObject user) {
        // Logs in as that user, asks for a bind code, then verifies the mobile with the code read
        // from the store under the "bind" purpose.
        String session = TestServer.login(user.get("userName").getAsString(), user.get("password").getAsString());
        String mobile = newMobile();
        TestServer.post(session, "/sms/sendVerifyMobileCode", "mobile", mobile);
        TestServer.post(session, "/user/verifyMobile", "mobile", mobile, "smsCode", TestServer.store().smsCode("bind", mobile));
        return mobile;
    }

    private static String newMobile() {
        // Always 11 digits: "139" plus eight zero-padded digits, so nextInt 4321 gives
        // "13900004321".
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private static Activity settings(MainActivity home) {
        // Opens the left menu first, then taps its settings row; the returned activity is the
        // settings screen.
        Screens.click(home, R.id.img_main_left);
        return Screens.click(home, R.id.body_menu_left_setting);
    }

    /**
     * Sets the text directly, with no key events; the screen reads it when a button is pressed.
     */
    private static void type(Activity on, int id, String text) {
        ((EditText) on.findViewById(id)).setText(text);
    }

    /**
     * Fills the input of the most recent dialog and confirms it through Screens.click, so whatever
     * the confirm starts is run.
     */
    private static void typeInDialog(Activity on, String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_text_info)).setText(text);
        Screens.click(on, dialog.findViewById(R.id.tv_input_text_ok));
    }

    /**
     * Depth-first search in child order. It returns the first TextView whose whole text equals the
     * given text, or null if there is none.
     */
    private static View byText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
