/*
 * Hosts a web page inside an activity whose action bar offers back and reload, and hands this
 * object to the page's JavaScript so the page can call the methods marked @JavascriptInterface.
 * Those calls arrive on a thread other than the UI thread, so methods that touch views post their
 * work to uiHandler or runOnUiThread. A voice feature ties several parts together: recordVoice
 * creates the recording dialog and registers for EventBus events, playVoice finds the user's
 * recording and plays it through the AudioPlayer built by initPlay, and play and stop report to
 * the page by running JavaScript functions. Audio focus is requested in onStart once the audio
 * manager exists and is abandoned in onDestroy, and losing focus stops playback.
 */
package com.app.lookUI.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.voice.VoiceFileManager;
import com.app.entity.model.PlatformInfo;
import com.app.entity.model.User;
import com.app.event.EventRecordComplete;
import com.app.event.EventRecordStatus;
import com.app.event.RefreshMsgBoxAdvertEvent;
import com.app.event.RefreshYuanFenAdvertEvent;
import com.app.service.DownloadService;
import com.app.third.wx.WeChatHelper;
import com.app.widget.RecordVoiceDialog;
import com.base.listener.AudioPlayerListener;
import com.base.model.BCNotification;
import com.base.ui.BaseWebViewActivity;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.AudioPlayer;
import com.base.util.LoadingViewUtil;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;
import com.base.util.callback.NetworkHelper;
import com.base.util.text.StringUtils;
import com.base.widget.NotificationDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseWebViewActivity implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Title passed in the intent extra "title"; updateTitle falls back to it when the page
     * supplies no title of its own.
     */
    private String mTitle = null;
    /**
     * Value of the "from" extra: "pushWapUrl" makes closing slide out to the right, and
     * "advertUrl" makes onDestroy post the advert refresh events.
     */
    private String fromTag = null;
    private ActionBarFragment actionBarFragment;

    /**
     * Set only by initPlay, so the focus request in onStart and the focus release in onDestroy
     * happen only after the voice feature has been used.
     */
    private AudioManager mAudioManager;
    /**
     * Player created by initPlay; every use checks for null because playVoice or stopPlay can run
     * before recordVoice has ever built it.
     */
    private AudioPlayer playSound;
    /**
     * Created lazily by recordVoice. A non-null value also means this activity is registered with
     * EventBus, and onDestroy relies on that to decide whether to unregister.
     */
    private RecordVoiceDialog dialog;
    /**
     * Last completed recording event, kept after onEventMainThread(EventRecordComplete) has
     * handled it.
     */
    private EventRecordComplete recordEvent;
    /**
     * A single reused toast, so rapid status messages replace each other on screen instead of
     * queuing one after another.
     */
    private Toast toastRemaining;
    /**
     * Suffix appended to the user id to form the voice file name, e.g. user id 42 gives
     * "42activity520". recordVoice and playVoice must build the same name, or playback cannot find
     * the recording.
     */
    private String VOICENAMEKEY = "activity520";

    //播放状态
    private int audioStatus = AUDIO_STOP;
    //播放声音状态，播放
    public static final int AUDIO_PLAY = 1;
    //播放声音状态，暂停
    public static final int AUDIO_PAUSE = 2;
    //播放声音状态，停止
    public static final int AUDIO_STOP = 3;

    /**
     * Loading overlay found in onCreate; show_loading and hide_loading toggle it.
     */
    protected View loading;

    /**
     * Wires the action bar's back and refresh buttons, then reads the "from" and "title" extras
     * that later steer the closing animation, the onDestroy events and the fallback title.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast needs the layout to hold an ActionBarFragment under this id; if
        // findFragmentById returns null, the setLeftButton call below throws.
        actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.action_bar_fragment);

        actionBarFragment.setLeftButton(AppResources.DrawableRes.btn_back_selector,
                new ActionBarFragment.OnActionBarClickListener() {

                    @Override
                    public void onClick(View view) {
                        com.wbtech.ums.a_2.e(mContext, "btnBack");
                        // Goes through onBackPressed, so the toolbar back button steps back in web
                        // history before it closes the activity.
                        WebViewActivity.this.onBackPressed();
                    }
                });

        actionBarFragment.setRightButton(AppResources.DrawableRes.btn_refresh_selector,
                new ActionBarFragment.OnActionBarRightClickListener() {

                    @Override
                    public void onClick(View view) {
                        com.wbtech.ums.a_2.e(mContext, "btnRefresh");

                        // Reloads by loading the current URL again; nothing happens while the view
                        // has no URL yet.
                        if (webview != null) {
                            String url = webview.getUrl();
                            if (!StringUtils.isEmpty(url)) {
                                webview.loadUrl(url);
                            }
                        }
                    }
                });

        fromTag = getIntent().getStringExtra("from");
        mTitle = getIntent().getStringExtra("title");

        loading = findViewById(AppResources.IdRes.loading);
    }


    /**
     * Called right after finish() so the override applies to the closing transition. Only pages
     * opened with from=pushWapUrl slide out to the right, and the SDK check holds on every API
     * level above 4.
     */
    private void dispearAnimationSet() {
        if ("pushWapUrl".equals(fromTag)) {
            if (Build.VERSION.SDK_INT > 4) {
                overridePendingTransition(0, AppResources.AnimRes.out_to_right);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the page has history, this steps back one page and turns the left button into a
        // text "close" button that finishes the activity outright, so the user can leave without
        // walking back through all the history. With no history it closes at once.
        if (null != webview && webview.canGoBack()) {
            if (actionBarFragment != null) {
                actionBarFragment
                        .setLeftButtonStyle(AppResources.StyleRes.title_bar_left2_btn_style);
                actionBarFragment.setLeftButton("关闭",
                        new ActionBarFragment.OnActionBarTextClickListener() {

                            @Override
                            public void onClick(View view) {
                                WebViewActivity.this.finish();
                                dispearAnimationSet();
                            }
                        });
            }
            webview.goBack();
        } else {
            this.finish();
            dispearAnimationSet();
        }
    }


    @Override
    protected void onDestroy() {
        // Cleanup runs in a fixed order. Advert refresh events are posted only for pages opened
        // with from=advertUrl. EventBus is unregistered only if recordVoice registered it, audio
        // focus is abandoned only if initPlay ran, and the player is then stopped and released.
        super.onDestroy();

        if ("advertUrl".equals(fromTag)) {
            EventBusHelper.getInstance().post(new RefreshMsgBoxAdvertEvent());
            EventBusHelper.getInstance().post(new RefreshYuanFenAdvertEvent());
        }

        if (dialog != null) {
            EventBusHelper.getInstance().unregister(this);
        }

        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
        }

        stop();
        release();
    }


    /*************************
     * JavaScript callbacks
     ******************************************/

    //关闭页面
    @Override
    @JavascriptInterface
    public void onClosePage() {
        // Lets the page close the activity; unlike onBackPressed, no exit animation is applied
        // here.
        this.finish();
    }

    /**
     * 支付宝收款
     */
    public void alipayCollection(String json) {
    }

    /**
     * 跳CP的个人空间
     */
    @JavascriptInterface
    public void redirectTpMySpace() {
    }

    /**
     * Ignores calls with an empty id; otherwise it only posts to the UI thread to hide the loading
     * dialog, since the call arrives on a non-UI thread.
     */
    @JavascriptInterface
    public void enterUserSpace(String id, String json, String mobile, boolean isMy) {
        //如果id为空的话，就不弹出
        if (StringUtils.isEmpty(id)) {
            return;
        }
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Reads the "userBase" field of the member JSON as a string and maps it onto User with Gson.
     * It returns null for empty input or when the outer JSON fails to parse, and in debug builds
     * that parse failure also shows a toast.
     */
    private User analysisGetMemberInfo(String memberJson) {

        if (!StringUtils.isEmpty(memberJson)) {
            try {
                JSONObject jsonObject = new JSONObject(memberJson);
                return new Gson().fromJson(jsonObject.optString("userBase"), User.class);
            } catch (JSONException e) {
                e.printStackTrace();
                if (LogUtil.isDebug) {
                    AppUtils.showToast("解析会员信息出错");
                }
            }
        }
        return null;
    }

    /**
     * 进入消息列表
     */
    @JavascriptInterface
    public void enterMessageList() {
    }

    /**
     * 进入消息页
     */

    @JavascriptInterface
    public void enterAdminMessage(String memberJson) {
        // Outside debug builds this returns at once; in debug builds it only logs the member JSON.
        if (!LogUtil.isDebug) {
            return;
        }

        LogUtil.debug("enterAdminMessage memberJson " + memberJson);
    }

    @JavascriptInterface
    public boolean startSmsActivity(final String tel, final String text) {
        // Returns true only when PermissionUtil.sendSms completes without throwing. On any
        // exception it shows a dialog with the number and text instead and returns false.
        boolean isResult = false;

        try {
            PermissionUtil.sendSms(this, tel, text);
            isResult = true;
        } catch (Exception e) {
            e.printStackTrace();
            //显示发信息窗口
            sendMsgFailureDialog(tel, text);
        }

        return isResult;
    }

    /**
     * 发送短信失败时提示信息
     *
     * @param tel
     * @param text
     */
    private void sendMsgFailureDialog(String tel, String text) {
        // Any fragment already tagged "dialog" is removed in the same transaction before the new
        // one is shown under that tag, so at most one such dialog is present at a time. The
        // transaction is also added to the back stack.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog
        BCNotification notif = new BCNotification();
        notif.setNotifTitle("提示");
        notif.setNotifMessage("请编辑短信内容(" + tel + ") 到 (" + text + ")");

        final NotificationDialog newFragment = NotificationDialog.newInstance(notif);
        ArrayList<String> buttons = new ArrayList<String>();
        buttons.add("确定");
        // A single OK button; pressing it and cancelling both just dismiss the dialog.
        newFragment.setButtons(buttons, new NotificationDialog.NotificationClickListener() {

            @Override
            public void OnClick(NotificationDialog dialog, BCNotification notif, View v,
                                int position) {
                newFragment.dismiss();
            }

            @Override
            public void onCancel(NotificationDialog dialog) {
                newFragment.dismiss();
            }
        });

        newFragment.show(ft, "dialog");
    }

    @Override
    public String getUrl() {
        // The page to load comes from the "url" extra of the launching intent.
        return getIntent().getStringExtra("url");
    }

    @Override
    public String getJsInterfaceName() {
        // JavaScript interface name returned to BaseWebViewActivity.
        return "look";
    }

    /*************************
     * Javascript 接口
     ******************************************/

    /**
     * 上传图片信息
     */
    @JavascriptInterface
    public void uploadImg(int isHeader) {
    }

    @JavascriptInterface
    public void sayHello(String userId) {
    }

    // 获取客户端信息
    @Override
    @JavascriptInterface
    public String getEnv(String type) {
        // Maps a key from the page to one field of the app's PlatformInfo. Keys match exactly and
        // are case-sensitive, and an empty or unknown key yields an empty string. The numeric
        // fields w, h and netType are turned into text, e.g. a width of 1080 comes back as "1080";
        // the other fields are returned as stored.
        String result = "";
        if (StringUtils.isEmpty(type)) {
            return result;
        }

        PlatformInfo platformInfo = LookApplication.getInstance().getPlatformInfo();

        if (type.equals("version")) { // 版本号
            result = platformInfo.getVersion();
        } else if (type.equals("fid")) { // 渠道号
            result = platformInfo.getFid();
        } else if (type.equals("platform")) {// 平台
            result = platformInfo.getPlatform();
        } else if (type.equals("phonetype")) {//手机型号
            result = platformInfo.getPhonetype();
        } else if (type.equals("pid")) { // 手机标示码
            result = platformInfo.getPid();
        } else if (type.equals("w")) { // 屏幕宽
            result = String.valueOf(platformInfo.getW());
        } else if (type.equals("h")) { //屏幕高
            result = String.valueOf(platformInfo.getH());
        } else if (type.equals("systemVersion")) { // 系统版本号
            result = platformInfo.getSystemVersion();
        } else if (type.equals("netType")) { // 系统网络类型
            result = String.valueOf(platformInfo.getNetType());
        } else if (type.equals("imsi")) {
            result = platformInfo.getImsi();
        } else if (type.equals("mobileIP")) { // 手机IP
            result = platformInfo.getMobileIP();
        } else if (type.equals("pkgName")) { // 包名
            result = platformInfo.getPkgName();
        }

        return result;
    }

    @JavascriptInterface
    public void verifyIdentity() {
    }

    @JavascriptInterface
    public void freshPage() {
    }

    @JavascriptInterface
    public void refresh() {
    }

    @JavascriptInterface
    public void jump2tab(int index, boolean isSendLog) {
    }

    @JavascriptInterface
    public void jump2tabWithUrl(int index, String path) {
    }

    @JavascriptInterface
    public void switch2ChangePassword() {
    }

    // 退出登录
    @JavascriptInterface
    public void logOut() {
    }

    // 获取配置信息
    @JavascriptInterface
    public String getClientData() {
        return null;
    }

    @JavascriptInterface
    public void showInputBox(String defaultText) {
    }

    @JavascriptInterface
    public void nextPersonBtnClickable(String btnName) {
    }

    @JavascriptInterface
    public void showNote2(String content, String type, int length) {
    }

    @JavascriptInterface
    public void hideNotice() {
    }

    @JavascriptInterface
    public void showPopup(String type) {
    }

    @JavascriptInterface
    public void setBackFlag(boolean isBack) {
    }

    @JavascriptInterface
    public void clientGoBack(boolean bool) {
    }

    @JavascriptInterface
    public void closePopup() {
    }

    @JavascriptInterface
    public String localGet(String key) {
        return null;
    }

    @JavascriptInterface
    public void localPut(String key, String value) {
    }

    @JavascriptInterface
    public void localAdd(String key, String increment) {
    }

    @JavascriptInterface
    public void localDel(String key) {
    }

    @JavascriptInterface
    public String tempGet(String key) {
        return null;
    }

    @JavascriptInterface
    public void tempPut(String key, String value) {
    }

    @JavascriptInterface
    public void tempAdd(String key, String increment) {
    }

    @JavascriptInterface
    public void tempDel(String key) {
    }

    // 是否正处于数据刷新状态
    @JavascriptInterface
    public boolean isFreshing() {
        return false;
    }

    @JavascriptInterface
    public String getDistance(String aLat, String aLng) {
        return null;
    }

    /**
     * 刷新界面
     *
     * @param arg
     */
    @JavascriptInterface
    public void refreshFunction(String arg) {
    }

    @JavascriptInterface
    public void download(String versionCode, final String dlUrl, String noticeOprType) {
        // Only the "install" operation is handled: it starts DownloadService with the download URL
        // in the "url" extra. Any other operation shows a toast on the UI thread and returns.
        if (!noticeOprType.equals("install")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast("当前版本无法处理！");
                }
            });
            return;
        }
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("url", dlUrl);
        startService(intent);
    }

    @JavascriptInterface
    public void destUid(String memberId) {
    }

    // 下载音频
    @JavascriptInterface
    public void audioDownload(String url) {
    }

    // 播放音频
    @JavascriptInterface
    public void audioPlay(String obj) {
    }

    @JavascriptInterface
    public void audioStop() {
    }

    @JavascriptInterface
    public void audioUpload(String userdata) {
    }

    // 设置播放器
    @JavascriptInterface
    public void setAudio(boolean enabled) {
    }

    // 获取基本信息
    @JavascriptInterface
    public String getLoaclUserInfo(int index) {
        return null;
    }

    // 跳注册页
    @JavascriptInterface
    public void switch2RegisterPage() {
    }

    // 跳转到新页面
    @JavascriptInterface
    public void showPage(String objName) {
    }

    // 用于判断是否弹出页面
    @JavascriptInterface
    public int isPop() {
        return 0;
    }

    @JavascriptInterface
    public void show360() {
    }

    // 图片下载
    @JavascriptInterface
    public void imageDownload(String url) {
        //没有实现图片下载
    }

    // 图片显示
    @JavascriptInterface
    public String imageGet(String url) {
        return null;
    }

    @JavascriptInterface
    public void postEvent(String event) {
    }

    @JavascriptInterface
    public void event(String event) {
    }

    @JavascriptInterface
    public String getNoticeTime(String sys) {
        return null;
    }

    @JavascriptInterface
    public void mailRead(String id) {
    }

    @JavascriptInterface
    public int getNum2(String sys) {
        return 0;
    }

    @JavascriptInterface
    public boolean hasAlipay() {
        return false;
    }

    @JavascriptInterface
    public void sendSMS(String mobiles, String json) {
    }

    @JavascriptInterface
    public String getWelcome() {
        return null;
    }

    @JavascriptInterface
    public void onSayHello(String arg) {
    }

    @JavascriptInterface
    public void loadPage(String url, int target) {
    }

    @JavascriptInterface
    public String getNextMail(String time, int DIRECTION) {
        return null;
    }

    @JavascriptInterface
    public int getSayhelloNum() {
        return 0;
    }

    @JavascriptInterface
    public String getLastId() {
        return null;
    }

    // 获得打招呼列表
    @JavascriptInterface
    public String getSayHellos(String id, int NUM) {
        return null;
    }

    /**
     * 获得站内信列表
     */

    @JavascriptInterface
    public String getMailList(String time, int DIRECTION, int NUM) {
        return null;
    }

    @JavascriptInterface
    public int getUnreadMailListNum(int sys) {
        return 0;
    }

    // 录音
    @JavascriptInterface
    public void showAudioInputBox(boolean focus, String title, String content) {
    }

    // 后退
    @JavascriptInterface
    public void forbidBack(boolean flag) {
    }

    // 微信支付
    @JavascriptInterface
    public void wxPay(final String jsonStr) {
        // Runs only when checkClick returns true. The work is posted to the UI thread because it
        // shows the loading view and toasts.
        if (checkClick()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    show_loading();
                    if (!StringUtils.isEmpty(jsonStr)) {
                        LogUtil.log("Test", "wxjsonStr:" + jsonStr);
                    }

                    WeChatHelper wxHelper = WeChatHelper.getInstance(mContext);
                    int ret = wxHelper.checkWxState();
                    LogUtil.info("wxPay.check()=" + ret);
                    // A check result of 0 goes on to pay, while 1 and 2 map to the not-installed
                    // and too-old toasts. In every branch the final hide_loading removes the
                    // loading view once the pay call has returned.
                    if (ret == 0) {
                        if (wxHelper.pay(jsonStr)) {

                            hide_loading();
                        }
                    } else if (ret == 1) {
                        AppUtils.showToast("未安装微信", Toast.LENGTH_LONG);
                        hide_loading();
                    } else if (ret == 2) {
                        AppUtils.showToast("微信版本太低", Toast.LENGTH_LONG);
                        hide_loading();
                    }
                    hide_loading();
                }
            });
        }
    }

    @JavascriptInterface
    public boolean hasWxPay() {
        // True only when AppUtils.getHasWxpay returns 1; any other value, or an exception thrown
        // while reading it, yields false.
        boolean result = false;
        try {
            int hasWxPay = AppUtils.getHasWxpay();
            if (hasWxPay == 1) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    @JavascriptInterface
    public void uploadUserPortrait() {
    }

    /**
     * 录音
     */
    @JavascriptInterface
    public void recordVoice() {
        // Runs on the UI thread because it builds a dialog. The dialog and the EventBus
        // registration are created once and reused, which keeps the activity from registering
        // twice, and onDestroy undoes the registration. With a logged-in user it names the
        // recording after the user id and rebuilds the player; with no user, nothing beyond the
        // first step happens.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new RecordVoiceDialog(WebViewActivity.this);
                    EventBusHelper.getInstance().register(WebViewActivity.this);
                }

                // 获取本地用户信息
                User user = LookApplication.getInstance().getUser();
                if (user != null) {
                    dialog.setVoiceName(user.getId() + VOICENAMEKEY);
                    initPlay();
                }
            }
        });
    }

    /**
     * 停止录音
     */
    @JavascriptInterface
    public void stopRecordVoice() {
        // Dismisses only when the dialog exists and is showing, so calls made before recordVoice
        // are ignored.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 播放录音
     */
    @JavascriptInterface
    public void playVoice() {
        // Nothing happens without a logged-in user. The file is looked up under the same name that
        // recordVoice assigned.
        User user = LookApplication.getInstance().getUser();
        if (user != null) {
            String path = VoiceFileManager.getInstance().getFilePath(
                    user.getId() + VOICENAMEKEY);
            // A null or empty path, or a path whose file does not exist, produces one toast and no
            // playback.
            if (!StringUtils.isEmpty(path)) {
                File file = new File(path);
                if (!file.exists()) {
                    AppUtils.showToast("没找到语音文件");
                    return;
                }
            } else {
                AppUtils.showToast("没找到语音文件");
                return;
            }

            if (LogUtil.isDebug) {
                LogUtil.info("play path = " + path);
            }
            // Stopping any current playback first also sends playComplete to the page, before play
            // sends startPlay.
            if (isPlaying()) {
                stop();
            }
            play(path);
        }
    }

    /**
     * 停止播放
     */

    @JavascriptInterface
    public void stopPlay() {
        // Stops even when nothing is playing, so the page still receives playComplete.
        stop();
    }

    /*************************
     * EventBus Callbacks
     ******************************************/

    public void onEventMainThread(EventRecordStatus event) {
        // The handler name follows EventBus's main-thread convention; recording status messages
        // are shown as a centered toast.
        noticeAudioMsg(event.msg);
    }

    private void noticeAudioMsg(String msg) {

        // The first message creates the toast, centered on screen; later messages update its text
        // and show it again.
        if (toastRemaining == null) {
            toastRemaining = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            toastRemaining.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toastRemaining.setText(msg);
        }

        toastRemaining.show();
    }

    public void onEventMainThread(EventRecordComplete event) {
        // The dialog is non-null here because this class registers for events only after creating
        // the dialog. An automatic end of recording closes the dialog.
        recordEvent = event;
        if (event.auto) {
            dialog.dismiss();
        }

        File fis = null;
        FileInputStream temp = null;
        // Opens the recorded file to read its size with available(). If that read throws an
        // IOException, File.length() is used instead, and the stream is closed in finally either
        // way.
        try {
            fis = new File(recordEvent.filePath);
            temp = new FileInputStream(fis);

            long size = temp.available();
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

            long size = fis.length();


        } finally {
            if (temp != null) {
                try {
                    temp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**************************************
     * AudioPlayerService
     *****************************************/

    public void initPlay() {
        // Gets the audio manager and releases any previous player before building a new one.
        // Calling this again therefore replaces the old player, so each recordVoice call starts
        // with a fresh one.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        release();
        playSound = new AudioPlayer();
        playSound.setListener(new AudioPlayerListener() {

            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On an error the player is stopped and released, and the page is told
                // playComplete through stop.
                stop();
                release();
                return false;
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Normal completion goes through stop, so the page receives playComplete and the
                // status returns to AUDIO_STOP.
                stop();
            }

            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }

            @Override
            public void rebackDefaultStatus() {
            }
        });
    }

    @Override
    public void onStart() {
        // Focus is requested only once mAudioManager exists, i.e. after initPlay has run; on the
        // first start it is still null, so no request is made.
        super.onStart();
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // 当失去焦点时停止播放
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (audioStatus != AUDIO_STOP) {
                stop();
            }

        }
    }

    private void play(String path) {
        // Tells the page startPlay before playback begins, and marks the status as playing even
        // when no player exists.
        runJs("startPlay");
        audioStatus = AUDIO_PLAY;

        if (playSound != null) {
            playSound.play(path);
        }
    }

    public void reStart() {
        // Resumes the current player and marks the status as playing.
        audioStatus = AUDIO_PLAY;
        if (playSound != null) {
            playSound.resume();
        }
    }

    private void stop() {
        // Always sends playComplete to the page, even with no player. Exceptions from stopping are
        // caught and printed only in debug builds, so callers such as onDestroy and the player
        // listener carry on. The status becomes AUDIO_STOP only when a player exists.
        runJs("playComplete");
        if (playSound != null) {
            try {
                playSound.stop();

            } catch (Exception e) {
                if (LogUtil.isDebug) {
                    e.printStackTrace();
                }
            }
            audioStatus = AUDIO_STOP;

        }
    }

    private void release() {
        // Releases the player's resources but keeps the reference; initPlay replaces it with a new
        // player.
        if (playSound != null) {
            playSound.release();
        }
    }

    private boolean isPlaying() {
        if (playSound != null) {
            return playSound.isPlaying();
        }
        return false;
    }

    // 给JavaScript传递参数
    protected boolean runJs(String methodName) {
        // No-argument form, e.g. runJs("playComplete") loads javascript:playComplete().
        return loadingJsUrl(formatJsMethod(methodName, null));
    }

    // 给JavaScript传递参数
    protected boolean runJs(String methodName, String[] params) {
        // Each parameter is wrapped in single quotes, e.g. runJs("f", {"a", "b"}) loads
        // javascript:f('a','b').
        return loadingJsUrl(formatJsMethod(methodName, params));
    }

    protected String formatJsMethod(String methodName, String[] params) {
        // Builds a javascript: URL that calls the named function. Null params give empty
        // parentheses, and an empty array also gives () because the loop adds nothing.
        String jsMethod = "";
        if (params == null) {
            jsMethod = "javascript:" + methodName + "()";
        } else {
            String jsParams = "";
            for (int i = 0; i < params.length; i++) {
                jsParams += (i == 0 ? "'" + params[i] + "'" : ",'" + params[i] + "'");
            }
            jsMethod = "javascript:" + methodName + "(" + jsParams + ")";
        }
        return jsMethod;
    }

    protected boolean loadingJsUrl(final String js) {
        // With no network, nothing runs and false is returned, so page callbacks are skipped while
        // offline. Otherwise the load is posted to the UI thread and true is returned before it
        // runs, so true means only that the call was queued.
        if (!NetworkHelper.isNetworkAvailable(mContext)) {
            return false;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    webview.loadUrl(js);
                } catch (Exception e) {
                    // Errors from loadUrl are logged rather than thrown, because this runs later
                    // on the UI thread, where no caller could catch them.
                    LogUtil.logError(e);
                }
            }
        });

        return true;
    }

    /**
     * 更新标题
     *
     */
    @Override
    protected void updateTitle(String title) {
        // Title priority: the page's title if non-empty, else the intent's "title" extra, else the
        // app name resource. For example, an empty page title with the extra "Help" shows "Help".
        if (actionBarFragment != null) {

            if (!StringUtils.isEmpty(title)) {
                actionBarFragment.setTitle(title);
            } else {
                if (!StringUtils.isEmpty(mTitle)) {
                    actionBarFragment.setTitle(mTitle);
                } else {
                    actionBarFragment.setTitle(AppResources.StringRes.app_name);
                }
            }
        }
    }

    // 显示页面LOADING
    protected void show_loading() {
        // Shown by wxPay before it checks WeChat's state and hidden again once the payment call
        // has returned.
        LoadingViewUtil.show(loading);
    }

    // 隐藏页面LOADING
    protected void hide_loading() {
        LoadingViewUtil.hide(loading);
    }

    @Override
    @JavascriptInterface
    public String getPackageName() {
        // Overrides Activity.getPackageName and is also open to the page; it returns the
        // application object's package name.
        return LookApplication.getInstance().getPackageName();
    }

    @Override
    protected String urlFormat(boolean hasHeadInfo, String url) {
        // Passes the base formatting through unchanged.
        String urlNew = super.urlFormat(hasHeadInfo, url);
        return urlNew;
    }

    @JavascriptInterface
    public void startWebView(String url) {
        // Opens the URL in WebViewNewActivity through its "url" extra; empty or null URLs are
        // ignored.
        if (!StringUtils.isEmpty(url)) {
            Intent intent = new Intent(mContext, WebViewNewActivity.class);
            intent.putExtra("url", url);
            this.startActivity(intent);
        }
    }

}
