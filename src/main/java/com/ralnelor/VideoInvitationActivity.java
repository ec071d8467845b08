/*
 * Runs the incoming video call invitation screen, built from a VideoChatPushMsg carried in the
 * launching intent. onCreate must call readPushMsg before bindViews: bindViews reads pushMsg,
 * caller, call type and pay type, fills the views and starts the timeout timer. Accept and refuse
 * send requests through RequestManager with this activity as callback, and onSuccess branches on
 * the returned URL path. The screen closes through finishCall: after a good accept or refuse, a
 * failed accept, a peer refuse or cancel broadcast, or the timeout.
 */
package com.ralnelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.User;
import com.app.entity.model.VideoChatPushMsg;
import com.app.entity.request.VideoChatAcceptRequest;
import com.app.entity.request.VideoChatRefuseRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.entity.response.VideoChatAcceptResponse;
import com.app.lookUI.MediaPlayerActivity;
import com.base.listener.AudioPlayerListener;
import com.base.util.callback.HttpCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Acts as its own AudioPlayerListener and HttpCallback, so sound events and replies to both
 * requests come back to the methods below.
 */
public class VideoInvitationActivity extends MediaPlayerActivity implements AudioPlayerListener,HttpCallback{

    private Handler handler;
    // 推送的消息
    private VideoChatPushMsg pushMsg;
    // 拨打者信息
    private User sendUser;
    /**
     * Created only in startTimeout and cancelled both in finishCall and in onDestroy, so onFinish
     * cannot close the screen a second time.
     */
    private CountDownTimer countDownTimer;
    // 通话类型
    private int callType;
    // 付费类型
    private int payType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在Activity中加入标志KEEPSCREEN保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(AppResources.LayoutRes.activity_video_invitation);

        handler = new Handler();
        // This activity is passed as the sound listener before the ringtone starts; the false flag
        // is passed as it stands.
        setPlaySoundListener(this,false);
        play("file:///android_asset/video_call.mp3");
        // Must run before bindViews, which closes the screen at once when pushMsg is still null.
        readPushMsg();
        bindViews();
        // Registered even when bindViews has just called finish; onDestroy unregisters it either
        // way.
        registerCancelReceiver();
        // Set to 2 while the invitation is showing and set back to 0 in onDestroy.
        LookApplication.getInstance().setMessageCount(2);
    }

    /**
     * Both peer actions share one filter; cancelReceiver tells them apart by action string.
     */
    private void registerCancelReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralvavia.VIDEO_REFUSE");
        intentFilter.addAction("com.ralvavia.VIDEO_CANCEL");
        registerReceiver(cancelReceiver,intentFilter);
    }


    /**
     * pushMsg is only set when the extra exists, is non-null and is a VideoChatPushMsg; otherwise
     * it stays null and the toast is shown.
     */
    private void readPushMsg(){
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("videoChatPushMsg")
                && intent.getSerializableExtra("videoChatPushMsg") != null
                && intent.getSerializableExtra("videoChatPushMsg") instanceof VideoChatPushMsg) {
            pushMsg = (VideoChatPushMsg) intent.getSerializableExtra("videoChatPushMsg");
        }else {
            AppUtils.showToast("邀请数据有误");
        }
    }

    private void bindViews(){
        // With no message, no views are filled and no timer starts.
        if(pushMsg == null){ finishCall(); return; }
        callType = pushMsg.getType();
        payType = pushMsg.getPayType();
        ImageView iv_video_big_head = (ImageView) findViewById(AppResources.IdRes.iv_video_big_head);
        ImageView iv_video_head = (ImageView) findViewById(AppResources.IdRes.iv_video_head);
        TextView tv_video_name = (TextView) findViewById(AppResources.IdRes.tv_video_name);
        TextView tv_video_refuse = (TextView) findViewById(AppResources.IdRes.tv_video_refuse);
        TextView tv_video_listen = (TextView) findViewById(AppResources.IdRes.tv_video_listen);
        TextView tv_video_pay_desc = (TextView) findViewById(AppResources.IdRes.tv_video_pay_desc);
        // A null sender leaves the name and avatars unset, and both acceptInvitation and
        // refuseInvitation then do nothing.
        sendUser = pushMsg.getSendUser();
        if(sendUser != null){
            tv_video_name.setText(sendUser.getNickName());
            Glide.with(mContext)
                    .load(sendUser.getIconUrl())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(AppResources.DrawableRes.msg_image_bg)
                    .error(AppResources.DrawableRes.msg_image_bg)
                    .into(iv_video_big_head);

            // Same icon URL as the large image, cropped to a circle with its own round
            // placeholder.
            Glide.with(mContext)
                    .load(sendUser.getIconUrl())
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(AppResources.DrawableRes.default_head_round)
                    .error(AppResources.DrawableRes.default_head_round)
                    .into(iv_video_head);
        }

        // Only payType 1 shows the text that the other side pays; every other value shows that the
        // user pays.
        if(payType == 1){
            tv_video_pay_desc.setText("本次通话费用由对方支付");
        }else {
            tv_video_pay_desc.setText("本次通话费用由您支付");
        }
        // The timeout is in seconds; for example 30 becomes a 30000 ms countdown with 1000 ms
        // ticks. Under CountDownTimer, zero or less calls onFinish right away and closes the
        // screen.
        startTimeout(pushMsg.getTimeout());

        // 拒绝
        tv_video_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseInvitation();
            }
        });

        // 接听
        tv_video_listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is dropped when AppUtils.isFastClick(3000L) reports true, so repeated taps
                // inside that window send no extra accept request.
                if(!AppUtils.isFastClick(3000L)){ acceptInvitation(); }
            }
        });
    }

    //接受对方的邀请
    private void acceptInvitation() {
        if(pushMsg != null && sendUser != null) {
            // Channel id, caller id, call type from the message and the payType field go into the
            // request.
            VideoChatAcceptRequest videoChatAcceptRequest = new VideoChatAcceptRequest(pushMsg.getChannelId(), pushMsg.getSendUser().getId(),
                    pushMsg.getType(), payType);
            RequestManager.getInstance().acceptVideoChat(videoChatAcceptRequest,VideoChatAcceptResponse.class,this);
        }
    }

    // 拒绝对方的邀请
    private void refuseInvitation() {
        if(pushMsg != null && sendUser != null) {
            VideoChatRefuseRequest videoChatRefuseRequest = new VideoChatRefuseRequest
                    (pushMsg.getChannelId(), sendUser.getId());
            // The response class tells RequestManager which type to hand back to onSuccess.
            RequestManager.getInstance().refuseVideoChat(videoChatRefuseRequest, ReturnMsgResponse.class,this);
        }
    }

    @Override
    public void onSuccess(String url, Object result) {
        // Closes the loading dialog that onResponeStart opened for either request.
        dismissLoadingDialog();
        // 接受邀请的返回
        if("/msg/acceptVideoChat".equals(url)){
            if(result instanceof VideoChatAcceptResponse){
                VideoChatAcceptResponse videoChatAcceptResponse = (VideoChatAcceptResponse) result;
                if(videoChatAcceptResponse != null){
                    // Codes 0 and -1 open pay dialogs with their arguments as they stand and keep
                    // the screen open, timer still running.
                    if(videoChatAcceptResponse.getRespCode() == 0){
                        showDiamondPayDialog(3);
                    }else if(videoChatAcceptResponse.getRespCode() == -1){
                        showVipPayDialog(18,4);
                    }else if(videoChatAcceptResponse.getRespCode() == 1){
                        // Code 1 builds the chat config from the channel id, the server's
                        // canTalkTime, the invitation timeout, the sender and call type, with 2
                        // passed as it stands.
                        VideoConfig videoConfig = new VideoConfig(pushMsg.getChannelId(),
                                videoChatAcceptResponse.getCanTalkTime(),pushMsg.getTimeout(),pushMsg.getSendUser(),
                                pushMsg.getType(), 2
                        );
                        startChat(callType, videoConfig);
                        // Closing after startChat cancels the timer so the invitation screen
                        // cannot time out behind the chat.
                        finishCall();
                    }else {
                        // Any other code closes the screen with a failure toast.
                        onAcceptFailed();
                    }
                }else {
                    onAcceptFailed();
                }
            }else {
                onAcceptFailed();
            }
            // 拒绝邀请的返回
        }else if("/msg/refuseVideoChat".equals(url)){
            if(result instanceof ReturnMsgResponse) {
                ReturnMsgResponse returnMsgResponse = (ReturnMsgResponse) result;
                if(returnMsgResponse != null){
                    // Only isSucceed 1 plays the refuse sound and closes; otherwise the server
                    // message is shown and the screen stays open for another try.
                    if(returnMsgResponse.getIsSucceed() == 1) {
                        play("file:///android_asset/video_call_refuse.mp3");
                        finishCall();
                        AppUtils.showToast("已拒绝，通话结束");
                    }else {
                        AppUtils.showToast(returnMsgResponse.getMsg());
                    }
                }else{
                    AppUtils.showToast("拒绝失败");
                }
            }else{
                AppUtils.showToast("拒绝失败");
            }
        }
    }

    @Override
    public void onResponeStart(String url) {
        // Loading text is picked by the same URL paths that onSuccess checks.
        if("/msg/acceptVideoChat".equals(url)){
            showLoadingDialog("接听中...");
        }else if("/msg/refuseVideoChat".equals(url)){
            showLoadingDialog("拒绝中...");
        }
    }

    @Override
    public void onLoading(String url,long count, long current) { }

    @Override
    public void onFailure(String url,Throwable t, int errorNo, String strMsg) {
        // Failures of either request show strMsg and leave the screen open with the timer running.
        dismissLoadingDialog();
        if("/msg/acceptVideoChat".equals(url)){
        }else if("/msg/refuseVideoChat".equals(url)){
        }
        AppUtils.showToast(strMsg);
    }

    /**
     * Shared by every accept outcome that is neither a pay dialog nor a started chat.
     */
    private void onAcceptFailed(){
        finishCall();
        AppUtils.showToast("接听失败");
    }

    /**
     * Either peer action shows its own toast and closes the screen; other actions and a null
     * intent are ignored.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                // 对方拒绝
                if("com.ralvavia.VIDEO_REFUSE".equals(intent.getAction())) {
                    AppUtils.showToast("对方已拒绝");
                    finishCall();
                }
                // 对方取消
                else if("com.ralvavia.VIDEO_CANCEL".equals(intent.getAction())) {
                    AppUtils.showToast("对方已取消");
                    finishCall();
                }
            }
        }
    };

    private void startTimeout(int timeout) {
        // The int seconds value is multiplied by 1000 before CountDownTimer receives it as
        // milliseconds.
        countDownTimer = new CountDownTimer(timeout*1000, 1000) {
            // 每过1秒触发一次
            @Override
            public void onTick(long millisUntilFinished) { }
            // 结束后触发
            @Override
            public void onFinish() {
                // Hangs up when no answer comes before the countdown ends.
                finishCall();
                AppUtils.showToast("等待超时已挂断");
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onBackPressed() {}

    /**
     * Cancelling before finish matters because finish does not destroy the activity at once, and
     * the timer could otherwise still fire.
     */
    private void finishCall(){
        if(countDownTimer != null){ countDownTimer.cancel(); }
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Each playback completion calls reStart.
        reStart();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // On a player error it stops and releases the player, returning false.
        stop();
        release();
        return false;
    }
    
    @Override
    public void rebackDefaultStatus() { }

    /**
     * The back key is consumed, so the screen only closes through accept, refuse, a peer broadcast,
     * the timeout, or at once when the invitation data is missing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Timer, player, handler callbacks and receiver are all torn down here, because finishCall
        // only cancels the timer.
        super.onDestroy();
        if(countDownTimer != null){ countDownTimer.cancel(); }
        release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // unregisterReceiver throws when the receiver is not registered, so any exception here is
        // swallowed and teardown goes on.
        try {
            unregisterReceiver(cancelReceiver);
        }catch (Exception e){}
        LookApplication.getInstance().setMessageCount(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
