/*
 * Shows a short-lived popup for an incoming push. It shows either a sender card (avatar, nickname,
 * age) when a User extra is present, or a plain text notice when it is not. onCreate reads the
 * "sendUser" and "content" extras and binds the views through initView, which ends in
 * setShowLayout. It then registers a receiver so a later "com.beyond.windowInfo" broadcast
 * re-renders the same popup, and posts a finish 8 seconds later. Tapping the card opens a chat or
 * welcome screen, other taps close the popup, and onDestroy removes pending callbacks and
 * unregisters the receiver.
 */
package com.app.lookUI.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.entity.model.User;
import com.app.lookUI.LookBaseActivity;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;
import com.base.util.image.ImageDisplayHelper;

/**
 * Description :收到通知信息的弹窗
 * Context:1、弹窗用户；2、弹窗消息
 */
public class WindowTopActivity extends LookBaseActivity implements View.OnClickListener {
    private RelativeLayout rv_window_top;
    private ImageView iv_window_top;
    private TextView tv_window_top_name;
    private TextView tv_window_top_age;
    private TextView tv_window_top_height;
    private TextView tv_window_top_look;
    private TextView tv_window_top_close;
    private LinearLayout ll_window_top_body;
    /**
     * Sender shown on the card, from the launch intent or the latest broadcast; null selects the
     * text-notice layout and makes a tap on the card only close the popup.
     */
    private User sendUser;
    /**
     * Decoded once in onCreate and reused whenever the sender's icon URL does not start with
     * "http".
     */
    private Bitmap defaultImage;
    private RelativeLayout rv_window_notice;
    private TextView tv_window_notice_content;

    private String content;
    private int current;// 当前音量
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Auto-close delay in milliseconds, used by startLocking.
     */
    private final int TIME = 8000;
    private Handler startLockingHandler = null;
    private Runnable startLockingRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    /**
     * Replaces both sendUser and content before re-rendering, so a notice broadcast clears an
     * earlier sender; the auto-close countdown is not restarted, so the popup still closes 8 s
     * after onCreate.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getAction();
            if ("com.beyond.windowInfo".equals(str)) {
                sendUser = (User) intent.getSerializableExtra("sendUser");
                content = intent.getStringExtra("content");
                setShowLayout();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.window_top_activity);
        // Decoded before initView because initView reaches setData, which may need this bitmap.
        defaultImage = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes.default_head_round);
        sendUser = (User) getIntent().getSerializableExtra("sendUser");
        content = getIntent().getStringExtra("content");
        // Must follow setContentView and the extra reads, since its last step, setShowLayout,
        // reads sendUser and content.
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.beyond.windowInfo");
        // From API 33 a runtime receiver needs an export flag; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        startLocking();
    }

    // 延时自动关闭弹窗
    private void startLocking() {
        // The no-argument Handler binds to the calling thread's Looper, here the main thread, so
        // finish runs on the UI thread.
        if (startLockingHandler == null) {
            startLockingHandler = new Handler();
        }
        startLockingHandler.postDelayed(startLockingRunnable, TIME);
    }

    private void initView() {
        ll_window_top_body = (LinearLayout) findViewById(AppResources.IdRes.ll_window_top_body);
        rv_window_top = (RelativeLayout) findViewById(AppResources.IdRes.rv_window_top);
        iv_window_top = (ImageView) findViewById(AppResources.IdRes.iv_window_top);
        tv_window_top_name = (TextView) findViewById(AppResources.IdRes.tv_window_top_name);
        tv_window_top_age = (TextView) findViewById(AppResources.IdRes.tv_window_top_age);
        tv_window_top_height = (TextView) findViewById(AppResources.IdRes.tv_window_top_height);
        tv_window_top_look = (TextView) findViewById(AppResources.IdRes.tv_window_top_look);
        tv_window_top_close = (TextView) findViewById(AppResources.IdRes.tv_window_top_close);
        rv_window_notice = (RelativeLayout) findViewById(AppResources.IdRes.rv_window_notice);
        tv_window_notice_content = (TextView) findViewById(AppResources.IdRes.tv_window_notice_content);
        ll_window_top_body.setOnClickListener(this);
        rv_window_top.setOnClickListener(this);
        tv_window_top_look.setOnClickListener(this);
        tv_window_top_close.setOnClickListener(this);
        rv_window_notice.setOnClickListener(this);
        setShowLayout();
    }

    private void setShowLayout() {
        // Example: a push with only "content" leaves sendUser null, hides the card and puts the
        // text in the notice view.
        if (sendUser == null) {
            rv_window_notice.setVisibility(LinearLayout.VISIBLE);
            rv_window_top.setVisibility(LinearLayout.GONE);
            tv_window_notice_content.setText(content);
        } else {
            rv_window_notice.setVisibility(LinearLayout.GONE);
            rv_window_top.setVisibility(LinearLayout.VISIBLE);
            setData(sendUser);
        }
    }

    private void setData(User bean) {
        if (bean != null) {
            tv_window_top_name.setText(bean.getNickName());
            tv_window_top_age.setText(bean.getAge() + "岁");
            // Both sides come from header_height, so the image load is requested as a square.
            int w = (int) getResources().getDimension(AppResources.ResDimen.header_height);
            int h = (int) getResources().getDimension(AppResources.ResDimen.header_height);
            String url = sendUser.getIconUrl();
            // An empty URL leaves the image view as it was; a non-http value falls back to
            // defaultImage.
            if (!StringUtils.isEmpty(url)) {
                if (url.startsWith("http")) {
                    iv_window_top.setTag(url);
                    LookApplication.getInstance().getImageLoader().loadImage(url, ImageDisplayHelper.getImageListener(iv_window_top), w, h, true);
                } else {
                    iv_window_top.setImageBitmap(defaultImage);
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so bringing the popup back to the foreground vibrates it again.
        startVibration();// 设置震动
    }

    private void setVolume() {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // ring: 2
        // vibrate: 1
        // slient: 0
        final int mode = audioManager.getRingerMode();
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
        }
        final int alarmvolcme = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        current = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) / 2, 4);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);   //默认的系统通知音
        final Ringtone ringtone = RingtoneManager.getRingtone(WindowTopActivity.this, notification);
        ringtone.play();

        if (mHandler == null) {
            mHandler = new Handler();
        }
        // 延时恢复原来的铃声模式和音量
        mRunnable = new Runnable() {
            public void run() {
                audioManager.setRingerMode(mode);
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, current, 4);
                current = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            }
        };
        mHandler.postDelayed(mRunnable, 4 * 1000);
    }

    public void startVibration() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(800);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button, the notice and the outer body all just close the popup.
        if (id == AppResources.IdRes.tv_window_top_close
                || id == AppResources.IdRes.rv_window_notice
                || id == AppResources.IdRes.ll_window_top_body) {
            finish();
        } else if (id == AppResources.IdRes.rv_window_top || id == AppResources.IdRes.tv_window_top_look) {
            // Without a sender there is no one to open, so the popup only finishes.
            if (sendUser != null) {
                Intent intent;
                // With no logged-in user the welcome screen gets the same extras in place of the
                // chat screen.
                if (LookApplication.getInstance().getCurrentUser() == null) {
                    LogUtil.debug("Test", "跳启动页面");
                    intent = new Intent(WindowTopActivity.this, WelcomeActivity.class);
                } else {
                    LogUtil.debug("Test", "正常打开聊天页面");
                    intent = new Intent(WindowTopActivity.this, ChatMessageActivity.class);
                }
                intent.putExtra("from", "pushNewMessage");
                intent.putExtra("userBase", sendUser);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed runnable so it cannot run after destroy.
        if (mHandler != null) {
            if (mRunnable != null) {
                mHandler.removeCallbacks(mRunnable);
                mRunnable = null;
            }
            mHandler = null;
        }
        if (mReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the empty catch and the null-out keep teardown from crashing.
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception t) {
            }
            mReceiver = null;
        }
        // Removing the auto-close stops finish from being posted to an activity that is already
        // destroyed.
        if (startLockingHandler != null) {
            if (startLockingRunnable != null) {
                startLockingHandler.removeCallbacks(startLockingRunnable);
                startLockingRunnable = null;
            }
            startLockingHandler = null;
        }
    }
}
