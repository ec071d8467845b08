/*
 * Shows an incoming call screen for a user passed in the intent, with a ringtone, an optional
 * looping video preview and a 45-second time limit. The ringtone comes from the
 * MediaPlayerActivity base: it starts on every resume and keeps playing through loss of audio
 * focus. The video address first goes through a VideoRequest, whose answer replaces it before
 * playback. Hangup, timeout and answering while logged out all end in finishActivity. Hangup and
 * timeout also report the cancelled call to the server, with this activity as the callback. The
 * app's message count is set to 1 while the screen exists and back to 0 when it is destroyed.
 */
package com.app.lookUI.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VideoRequest;
import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.db.DbManager;
import com.app.entity.model.Message;
import com.app.entity.model.User;
import com.app.entity.request.ViedeoBackRequest;
import com.app.entity.response.VideoBackRespone;
import com.app.lookUI.MediaPlayerActivity;
import com.app.widget.UniversalVideoView;
import com.app.widget.dialog.CallVideoDialog;
import com.base.BaseApplication;
import com.base.listener.AudioPlayerListener;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.util.image.ImageDisplayHelper;

public class CallChatActivity extends MediaPlayerActivity implements
        AudioPlayerListener, HttpCallback {

    private TextView tv_hangup;
    private TextView tv_listen;
    private User userBase;
    private TextView nickName;
    private TextView tv_desc;
    private Bitmap defaultBitmap;
    private ImageView userImage;
    /**
     * Pixel size of the square avatar. getDimension's float result is truncated, and the value is
     * used as both width and height when loading the icon.
     */
    private int userImgWh;
    /**
     * The caller's user id, sent with the cancel reply. It stays null when no User extra arrives.
     */
    private String mVideoId;
    //视频播放
    private UniversalVideoView videoview_chat;
    //视频播放地址
    private String videoUrl;
    private VideoRequest videoRequest;
    /** Set in onDestroy; a late answer to the address request is then dropped. */
    private boolean destroyed;
    //倒计时
    private CountDownTimer countDownTimer;
    /**
     * Video position in milliseconds, saved in onPause and used by onRestart. A value of 0 means
     * there is nothing to seek to.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_call_chat);
        defaultBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes.default_head_round);
        userImgWh = (int) LookApplication.getApp().getResources().getDimension(AppResources.ResDimen.call_chat_w);
        // Passing false keeps the ringtone playing when audio focus is lost, and this activity
        // receives the player's events.
        this.setPlaySoundListener(this, false);
        Intent intent = getIntent();
        // The extra must exist and be a User. Otherwise userBase stays null, no countdown starts,
        // and only the two buttons are wired.
        if (null != intent && intent.hasExtra("userBase")) {
            if (null != getIntent().getSerializableExtra("userBase") && getIntent().getSerializableExtra("userBase") instanceof User) {
                userBase = (User) getIntent().getSerializableExtra("userBase");
                mVideoId = userBase.getId();
            }
        }
        initView();
        LookApplication.getApp().setMessageCount(1);
    }

    private void initVideoView() {
        videoview_chat = (UniversalVideoView) findViewById(AppResources.IdRes.videoview_chat);
        //充满屏幕(不保持视频宽高比)
        videoview_chat.setFitXY(true);
    }

    private void initView() {
        initVideoView();
        userImage = (ImageView) findViewById(AppResources.IdRes.circleImageView);
        nickName = (TextView) findViewById(AppResources.IdRes.nick_name);
        tv_desc = (TextView) findViewById(AppResources.IdRes.tv_desc);
        tv_hangup = (TextView) findViewById(AppResources.IdRes.tv_hangup);
        tv_listen = (TextView) findViewById(AppResources.IdRes.tv_listen);
        if (null != userBase) {
            String strIcon = userBase.getIconUrl();
            // The icon is loaded only when its address starts with "http". The address is also
            // stored as the view's tag.
            if (strIcon != null && strIcon.startsWith("http") && !StringUtils.isEmpty(strIcon)) {
                userImage.setTag(strIcon);
                LookApplication.getApp().getImageLoader().display(strIcon, ImageDisplayHelper.buildOptions(userImage, defaultBitmap, defaultBitmap), userImgWh, userImgWh, true);
            }
            if (!TextUtils.isEmpty(userBase.getNickName())) {
                nickName.setText(userBase.getNickName());
            }
            videoUrl = userBase.getVideoUrl();
            // A video address picks the video-call text and starts the address request. Without
            // one, the preview is hidden and the voice-call text is shown.
            if (!StringUtils.isEmpty(videoUrl)) {
                videoRequestStart();
                videoview_chat.setVisibility(View.VISIBLE);
                tv_desc.setText("邀请您视频聊天");
            } else {
                //视频地址为空的时候做特殊显示
                tv_desc.setText("邀请您语音聊天");
                videoview_chat.setVisibility(View.GONE);
            }
            countDown();
        }

        tv_hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viedeoBackActivity(mVideoId);
                finishActivity();
                AppUtils.showToast("已拒绝，通话结束");
            }
        });
        tv_listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenVideo();
            }
        });
    }

    private void videoRequestStart() {
        videoRequest = new VideoRequest(BaseApplication.getInstance().getRequestQueue(),
                videoUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                // An answer that arrives after onDestroy is dropped here, before it can touch the
                // cleared video view.
                if (destroyed) {
                    return;
                }
                // The answered string replaces videoUrl before playing. On error, the error
                // listener plays the original address instead. Either way the request reference is
                // cleared afterwards.
                videoUrl = arg0;
                playVideo();
                videoRequest = null;
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (destroyed) {
                    return;
                }
                playVideo();
                videoRequest = null;
            }
        });
    }

    /**
     * 播放视频：
     */
    private void playVideo() {
        // The view is looked up again only if the field has been cleared.
        if (videoview_chat == null) {
            initVideoView();
        }
        // An empty address, such as an empty answer from the request, hides the preview instead of
        // playing.
        if (StringUtils.isEmpty(videoUrl)) {
            videoview_chat.setVisibility(View.GONE);
        } else {
            videoview_chat.requestFocus();
            videoview_chat.setVideoPath(videoUrl);//以videoPath的方式加载URI URL String
            videoview_chat.start(); //以videoView的方式播放视频
            //准备播放监听
            videoview_chat.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //准备播放
                }
            });
            //播放完成回调
            videoview_chat.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Starting again on completion loops the preview for as long as the screen
                    // stays open.
                    videoview_chat.start();
                }
            });
            //错误
            videoview_chat.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Hides the preview and returns true, reporting the error as handled.
                    videoview_chat.setVisibility(View.GONE);
                    return true;
                }
            });

        }
    }

    private void countDown() {
        // Runs for 45,000 ms with one-second ticks that do nothing. Only onFinish matters: it
        // hangs up as a timeout unless finishActivity has cancelled the timer first.
        countDownTimer = new CountDownTimer(45 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                viedeoBackActivity(mVideoId);
                finishActivity();
                AppUtils.showToast("连接超时，已挂断");
            }
        };
        countDownTimer.start();
    }

    /**
     * 视频拒绝之后返回服务器数据
     */
    private void viedeoBackActivity(String videoId) {
        ViedeoBackRequest request = new ViedeoBackRequest(videoId);
        // The reply reports back through this activity's HttpCallback methods. These only log,
        // except that a null success response shows a failure toast.
        RequestManager.getInstance().sendCancelVideoReply(request, VideoBackRespone.class, this);
    }

    @Override
    public void onResponeStart(final String apiName) {
        LogUtil.info("视频挂断/倒计时结束返回服务器数据-------------"+"请求开始");
    }

    @Override
    public void onLoading(String apiName, long count, long current) {
        LogUtil.info("视频挂断/倒计时结束返回服务器数据-------------"+"加载中");
    }

    @Override
    public void onSuccess(String apiName, Object response) {
        VideoBackRespone respone = (VideoBackRespone) response;
        if (respone == null) {
            AppUtils.showToast("加载失败");
        } else {
            if (respone.getIsSucceed() == 1) {
                //请求成功
                LogUtil.info("视频挂断/倒计时结束返回服务器数据-------------"+"请求成功");
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        LogUtil.info("视频挂断/倒计时结束返回服务器数据-------------"+"请求失败");
    }

    /**
     * 接听视频：未登录时跳转到欢迎页面，否则弹出视频通话弹窗
     */
    private void listenVideo() {
        //判断用户是否为空
        if (LookApplication.getApp().getUser() == null) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("from", "callChatMessage");
            startActivity(intent);
            finishActivity();
        } else {
            CallVideoDialog dialog = CallVideoDialog.newInstance();
            dialog.setListener(new CallVideoDialog.OnCallVideoClickListener() {
                @Override
                public void onClickOk() {
                    //显示vip支付弹窗
                    showVipPayDialog(13,4);
                }

                @Override
                public void onClickClose() {

                }

            });
            dialog.showIfAble(getSupportFragmentManager(), this);
        }
    }

    /**
     * Hangup, timeout and answering while logged out all end here. It cancels the timer so
     * onFinish cannot fire later, saves a cancelled-call message for the caller and broadcasts it.
     */
    private void finishActivity() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (null != userBase) {
            String userId = userBase.getId();
            // DbManager builds the message for the caller's id, and it is broadcast under the
            // tempMessage extra. Nothing is broadcast when no user came in.
            Message message = DbManager.getDefaultInstance().createVideoCancelMessage(userId);
            Intent intent = new Intent("com.base.CANCEL_VIDEO_MSG");
            intent.putExtra("tempMessage", message);
            sendBroadcast(intent);
        }
        finish();
    }

    // 屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing the back key leaves hangup, the answer flow and the timeout as the only ways
        // to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();
        // On every resume, the first included, any sound still playing is stopped and the ringtone
        // asset is played from the start.
        if (this.isPlaying()) {
            this.stop();
        }
        this.play("file:///android_asset/video_call.mp3");

    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the ringtone player on every pause. The video position is saved so onRestart can
        // continue from it.
        release();
        if (videoview_chat != null) {
            //记下当前播放位置
            currentPosition = videoview_chat.getCurrentPosition();
        }
        LogUtil.debug("Test", "onPause--currentPosition:" + currentPosition);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only when coming back after onStop. A position of 0, such as a video that never
        // played, is not sought.
        if (videoview_chat != null && currentPosition != 0) {
            videoview_chat.seekTo(currentPosition);
            videoview_chat.start();
        }
        LogUtil.debug("Test", "onRestart--currentPosition:" + currentPosition);
    }

    /**
     * When the ringtone ends, reStart sets the state back to playing and resumes the player.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        //播放完重新播放
        reStart();
    }


    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // A ringtone error stops and frees the player, returns false, and leaves the call screen
        // open.
        stop();
        release();
        return false;
    }

    @Override
    public void rebackDefaultStatus() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set right after the base has stopped and freed the ringtone, so late
        // VideoRequest answers return early.
        destroyed = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        release();
        if (videoview_chat != null) {
            videoview_chat = null;
        }
        videoUrl = "";
        // Reverses the message count of 1 set in onCreate.
        LookApplication.getApp().setMessageCount(0);

    }
}
