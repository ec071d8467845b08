/*
 * Drives the settings screens and a few related ones under Robolectric against a local test
 * server, reaching each screen from the home screen's left menu or building it directly. Tests act
 * through Screens.click and check two things: what the screen shows, and what the server holds for
 * the session, read through TestServer.post. Every activity passed to shown is kept in the static
 * SHOWN list, and the @After hook hands that list to HomeJobsTest.leave. The download tests start
 * DownloadService and poll with RequestManagerServerTest.await until a result appears.
 */
package com.app.lookUI.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.app.LookApplication;
import com.app.R;
import com.app.Screens;
import com.app.api.RequestManagerServerTest;
import com.app.lookUI.HomeJobsTest;
import com.app.service.DownloadService;
import com.app.widget.dialog.SelectAgeScopeDialog;
import com.app.widget.pickerView.PickerView;
import com.base.AppStateManager;
import com.base.util.cache.CacheUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import apiserver.TestServer;

/** Settings and other jobs J62-J70, from the start through the screens (J65, J67 and J70 opened directly). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Screens of this test: the event bus outlives the test, so they leave it at the end as onDestroy would. */
    private static final List<FragmentActivity> SHOWN = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Runs once before the first test of the class, not before each test.
        TestServer.reset();
    }

    @After
    public void leave() throws InterruptedException {
        // JUnit runs @After even when a test's assertion fails, so screens recorded before a
        // failure still go through HomeJobsTest.leave.
        HomeJobsTest.leave(SHOWN);
    }

    // J62: the hub shows where the location stand-in puts the device, and each row opens its screen.
    @Test
    public void hubShowsTheCityAndEachRowOpensItsScreen() throws InterruptedException {
        Activity settings = settings();
        assertEquals("北京市，东城区", text(settings, R.id.tv_setting_address));
        assertEquals("男生", text(settings, R.id.tv_setting_sex));
        int[] rows = {R.id.setting_item_info, R.id.setting_item_mobile, R.id.setting_item_priv_notif,
                R.id.setting_item_permission, R.id.setting_item_account, R.id.setting_item_about_me};
        Class<?>[] opened = {SettingPersonalInfoActivity.class, PhoneBindActivity.class, SettingBlacklistActivity.class,
                ChatPowerActivity.class, SettingAccountSafeActivity.class, AboutActivity.class};
        // rows and opened are parallel arrays, so the row at index i must open the class at index
        // i; adding a row means adding its class at the same position.
        for (int i = 0; i < rows.length; i++) {
            Activity shown = Screens.click(settings, rows[i]);
            assertEquals(opened[i], shown.getClass());
            // Each opened screen is finished before the next row is clicked; these screens never
            // go through shown, so they are not added to SHOWN.
            shown.finish();
        }
    }

    // J09 then J62: once a phone is bound, the settings' mobile row shows it and opens no bind screen.
    @Test
    public void mobileRowAfterBindingOpensNoBindScreen() throws InterruptedException {
        Activity settings = settings();
        Activity bind = Screens.click(settings, R.id.setting_item_mobile);
        // Builds an 11-digit number from this user's id, e.g. an id ending in 1234 gives
        // 13912340000.
        String mobile = "139" + Screens.me().getId().substring(Screens.me().getId().length() - 4) + "0000";
        ((EditText) bind.findViewById(R.id.et_phone_bind_phone)).setText(mobile);
        // The code must be requested first, because the next line reads the code the server stored
        // for "bind" and this number.
        Screens.click(bind, R.id.tv_phone_bind_getcode);
        ((EditText) bind.findViewById(R.id.et_phone_bind_code)).setText(ApiServer.start().store().smsCode("bind", mobile));
        Screens.click(bind, R.id.btn_phone_bind);
        // A successful bind closes the bind screen; the settings screen underneath must then show
        // the number.
        assertTrue(bind.isFinishing());
        assertEquals(mobile, text(settings, R.id.tv_setting_mobile));
        // Once a phone is bound, clicking the mobile row leaves the settings screen on top and
        // only raises the toast checked next.
        assertEquals(SettingPageActivity.class, Screens.click(settings, R.id.setting_item_mobile).getClass());
        assertEquals("已绑定手机", ShadowToast.getTextOfLatestToast());
    }

    // J63: two switches and an age range reach the server and show again when the screen opens anew.
    @Test
    public void chatPermissionsAreKeptOnTheServerAndShowOnReturn() throws InterruptedException {
        Activity main = shown(Screens.home());
        Activity power = menuRow(main, R.id.body_menu_left_chat_power, ChatPowerActivity.class);
        // Each checkbox click is sent to the server at once; the toast confirms that it was
        // accepted.
        Screens.click(power, R.id.cb_chat_power_msg_follow);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        Screens.click(power, R.id.cb_chat_power_video_fans);
        pickAges(power, 20, 30);
        assertEquals("20岁-30岁", text(power, R.id.tv_chat_power_age));
        // Reads the permissions from the server instead of the screen, so this checks what was
        // saved rather than what was drawn.
        JsonObject auth = chatAuth();
        assertEquals(1, auth.get("textFollow").getAsInt());
        assertEquals(1, auth.get("videoFans").getAsInt());
        assertEquals(20, auth.get("videoAgeStart").getAsInt());
        power.finish();
        // The same home screen is reused; menuRow opens the left menu again only if it is not
        // already open.
        Activity again = menuRow(main, R.id.body_menu_left_chat_power, ChatPowerActivity.class);
        assertTrue(((CheckBox) again.findViewById(R.id.cb_chat_power_msg_follow)).isChecked());
        // This box was never clicked, so it must still be off after reopening; this shows the
        // screen does not simply check every box.
        assertFalse(((CheckBox) again.findViewById(R.id.cb_chat_power_msg_fans)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_chat_power_video_fans)).isChecked());
        assertEquals("20岁-30岁", text(again, R.id.tv_chat_power_age));
    }

    @Test
    public void chatAgeRangeStartingAboveItsEndIsRefused() throws InterruptedException {
        Activity power = chatPower();
        // A start of 30 above an end of 20 must be refused before anything is sent: the label
        // keeps its default text and the server's start stays 0.
        pickAges(power, 30, 20);
        assertEquals("年龄范围不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("无限制", text(power, R.id.tv_chat_power_age));
        assertEquals(0, chatAuth().get("videoAgeStart").getAsInt());
    }

    // J64: About shows the version and the config's service number; the agreement page answers with its title.
    @Test
    public void aboutShowsVersionAndServiceNumberAndTheAgreementLoads() throws Exception {
        Activity about = Screens.click(settings(), R.id.setting_item_about_me);
        assertEquals("版本号 v" + LookApplication.getApp().getVersionName(), text(about, R.id.about_version));
        // The expected number comes from the server's config reply, so the screen is checked
        // against the server rather than a fixed string.
        String serviceNum = post("/setting/getConfigInfo").getAsJsonObject("otherConfig").get("serviceNum").getAsString();
        assertEquals(serviceNum, text(about, R.id.about_phone_number));
        Activity page = Screens.click(about, R.id.tv_about_reg);
        assertEquals(WebViewActivity.class, page.getClass());
        String url = shadowOf((WebView) page.findViewById(R.id.base_webview)).getLastLoadedUrl();
        // Only the prefix is checked, because the page URL carries a query string after the
        // question mark.
        assertTrue(url, url.startsWith("http://app.example/userAgreement.html?"));
        // Fetches the same URL over HTTP, because Robolectric's WebView records the URL but does
        // not load the page.
        assertTrue(load(url).contains("<title>用户协议</title>"));
    }

    // J65 (opened directly): the blacklist row opens the blacklist.
    @Test
    public void privacyScreensBlacklistRowOpensTheBlacklist() throws InterruptedException {
        shown(Screens.home());
        // setup() takes the activity through create, start and resume; the home screen is opened
        // and recorded first.
        Activity priv = shown(Robolectric.buildActivity(SettingPrivNotifActivity.class).setup().get());
        assertEquals(SettingBlacklistActivity.class, Screens.click(priv, R.id.rv_priv_notif_blacklist).getClass());
    }

    // J66: the privacy page's script reaches the app through look: its environment, WeChat pay, another page.
    @Test
    public void pagesLookBridgeReachesTheApp() throws Exception {
        Activity about = Screens.click(settings(), R.id.setting_item_about_me);
        WebViewActivity page = (WebViewActivity) Screens.click(about, R.id.tv_about_private);
        WebView web = page.findViewById(R.id.base_webview);
        assertTrue(load(shadowOf(web).getLastLoadedUrl()).contains("<title>隐私政策</title>"));
        // The object the page registered under "look" is the WebViewActivity itself, so its bridge
        // methods are called directly.
        WebViewActivity look = (WebViewActivity) shadowOf(web).getJavascriptInterface("look");
        assertEquals(LookApplication.getApp().getVersion(), look.getEnv("version"));
        assertEquals("com.ralvavia.weiliao", look.getEnv("pkgName"));
        assertTrue(look.hasWxPay());
        look.startWebView("http://h5.example/withdrawalRules.html");
        // startWebView does not load the URL in this page; it starts WebViewNewActivity with the
        // URL in the "url" extra.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://h5.example/withdrawalRules.html", next.getStringExtra("url"));
    }

    // J67 (opened directly): the update service downloads what the server serves and hands it to the installer.
    @Test
    public void updateDownloadsTheServedFileAndOpensTheInstaller() throws Exception {
        String url = "http://api.example/files/clip1.mp4";
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(CacheUtil.getDiskCacheDir(app), CacheUtil.getFileName(url));
        // Deletes any file left by an earlier run, so the byte comparison below can only pass on
        // this run's download.
        file.delete();
        // startCommand(0, 1) passes flags 0 and start id 1, as the system would for a first start.
        Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class).putExtra("url", url)).create().startCommand(0, 1);
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity removes the intent it returns, so it is saved here; polling stops
        // on either an installer start or the failure toast.
        RequestManagerServerTest.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty() || "下载失败".equals(ShadowToast.getTextOfLatestToast());
        });
        // The latest toast must still be the start message; if the download had failed, the
        // failure toast would have replaced it.
        assertEquals("正在后台下载", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals("application/vnd.android.package-archive", started.get(0).getType());
        // Compares the saved file byte for byte with the file the test server serves from its
        // files folder.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/apiserver/files/clip1.mp4")), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void updateOfAMissingFileToastsItsFailure() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)
                .putExtra("url", "http://api.example/files/no-such-update.apk")).create().startCommand(0, 1);
        // The server has no such file, so the wait ends only on the failure toast.
        RequestManagerServerTest.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed download, no installer or other activity may have been started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // J70 (opened directly): the four stub screens open.
    @Test
    public void stubScreensOpen() throws InterruptedException {
        shown(Screens.home());
        // Each screen is built directly and only has to survive setup without finishing itself and
        // to contain the action bar fragment.
        for (Class<? extends Activity> type : List.of(SpeedDatingActivity.class, DarkLoveActivity.class,
                AuthChatkaActivity.class, WithdrawSubRuleActivity.class)) {
            Activity screen = shown(Robolectric.buildActivity(type).setup().get());
            assertFalse(type.getSimpleName(), screen.isFinishing());
            assertNotNull(screen.findViewById(R.id.action_bar_fragment));
        }
    }

    // --- what the tests share

    /** A new user at home opens 设置 from the left menu. */
    private static Activity settings() throws InterruptedException {
        return menuRow(shown(Screens.home()), R.id.body_menu_left_setting, SettingPageActivity.class);
    }

    /** A new user at home opens 聊天权限 from the left menu. */
    private static Activity chatPower() throws InterruptedException {
        return menuRow(shown(Screens.home()), R.id.body_menu_left_chat_power, ChatPowerActivity.class);
    }

    /**
     * Returns the screen the menu row opened, recorded in SHOWN, after checking its class; it
     * clicks img_main_left only when getSlidingMenu().e() returns false.
     */
    private static Activity menuRow(Activity main, int row, Class<?> expected) {
        if (!((MainActivity) main).getSlidingMenu().e()) {
            Screens.click(main, R.id.img_main_left);
        }
        Activity screen = shown(Screens.click(main, row));
        assertEquals(expected, screen.getClass());
        return screen;
    }

    /** Turns the age dialog's wheels from 18-18 to begin-end, as a user does, and confirms. */
    private static void pickAges(Activity power, int begin, int end) {
        // Opens the age dialog; the loop below then finds the SelectAgeScopeDialog fragment whose
        // dialog is showing.
        Screens.click(power, R.id.rv_chat_power_age);
        View ages = null;
        for (Fragment f : ((FragmentActivity) power).getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectAgeScopeDialog && ((DialogFragment) f).getDialog().isShowing()) {
                ages = f.getView();
            }
        }
        // Each scroll(true) moves a wheel one step up from 18, so begin 20 takes 2 steps and end
        // 30 takes 12. If no dialog was showing, ages is still null and this throws.
        for (int i = 18; i < begin; i++) {
            ((PickerView) ages.findViewById(R.id.pv_age_start)).scroll(true);
        }
        for (int i = 18; i < end; i++) {
            ((PickerView) ages.findViewById(R.id.pv_age_end)).scroll(true);
        }
        // The OK button lives in the dialog's view, so it is clicked through that view rather than
        // by id on the activity.
        Screens.click(power, ages.findViewById(R.id.age_select_dialog_ok));
    }

    /**
     * Returns its argument with its own type, so callers can record a screen and keep using it in
     * one expression. A screen that is not a FragmentActivity fails the cast here.
     */
    private static <T extends Activity> T shown(T screen) {
        SHOWN.add((FragmentActivity) screen);
        return screen;
    }

    private static String text(Activity screen, int id) {
        // Expects the view with this id to be a TextView; the text is copied to a String so
        // assertEquals compares contents.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** What the web view would load from that URL. */
    private static String load(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Fails the test on any status other than 200 before reading, so an error page is never
        // returned as content.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The server's answer to this user's session (what another of the user's devices would see). */
    private static JsonObject post(String path) {
        // Sends the request with the app's current session id, so the reply describes the user the
        // screens are logged in as.
        return TestServer.post(AppStateManager.getInstance().getSessionId(), path);
    }

    private static JsonObject chatAuth() {
        // Returns only the chatAuthView object of the reply; the tests read the textFollow,
        // videoFans and videoAgeStart fields from it.
        return post("/setting/getChatAuth").getAsJsonObject("chatAuthView");
    }
}
