/*
 * Runs one voice call over an Agora RTC channel and reports cancel, end and talk-time events to
 * the server. onCreate reads the VideoConfig extra and joins the channel; in mode 1 it also plays
 * a ringtone under a timeout countdown. When the remote user joins, the ringing stops and
 * timeTicker counts elapsed seconds against the allowed duration, once per second. A call can end
 * from the button, the remote user leaving, a broadcast or an exhausted balance, and each path
 * sends a server request whose reply arrives in onSuccess, which finishes the activity on success.
 * onDestroy leaves the channel, destroys the engine and marks the app as not busy.
 */
package com.ralnelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.User;
import com.app.entity.request.VideoCanTalkTimeRequest;
import com.app.entity.request.VideoChatCancelRequest;
import com.app.entity.request.VideoChatEndRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.entity.response.VideoCanTalkTimeResponse;
import com.app.lookUI.MediaPlayerActivity;
import com.base.listener.AudioPlayerListener;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.bumptech.glide.Glide;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 实现HttpCallback接口，完成终止通话、取消通话请求
 */
public class VoiceChatActivity extends MediaPlayerActivity implements
		OnClickListener, AudioPlayerListener, HttpCallback {

	/**
	 * Calls whose allowed duration exceeds this many seconds get the low-balance reminder and the
	 * renewal check in timeTicker. Shorter calls only end when their time runs out.
	 */
	private final int warnSeconds = 180;
	private final int chargeSeconds = 2*60;
	/**
	 * Seconds left at which timeTicker asks the server for updated talk time, so a renewal can
	 * extend the call before it ends.
	 */
	private final int chargeWarnSeconds = 30;

	private RtcEngine rtcEngine;
	private VideoConfig videoConfig;
	/**
	 * Becomes true only when the remote user joins. It decides whether the refuse button ends an
	 * active call or cancels an unanswered one.
	 */
	private boolean connected = false;
	private CountDownTimer countDownTimer;
	/**
	 * 对方的用户信息。
	 */
	private User remoteUser;
	private LinearLayout audioLayout;
	private ImageView audioIcon;
	private TextView audioDesView;
	private LinearLayout refuseLayout;
	private LinearLayout handsFreeLayout;
	private ImageView handsFreeIcon;
	private TextView handsFreeDesView;
	private ImageView bigHeadView;
	private ImageView userHeadView;
	private TextView nickNameView;
	private TextView statusView;
	private TextView timeView;
	private String timeText;


	private boolean muted = false;// 静音
	private boolean speakerOn = false;// 扬声器打开

	/**
	 * Created in initViews and used to schedule timeTicker on the main thread; onDestroy clears
	 * its pending callbacks.
	 */
	private Handler handler;
	private final int requestCode = 1111;

	/**
	 * 处理远端用户静音或关闭静音
	 * 
	 * @param uid
	 *            远端用户id
	 * @param muted
	 *            是否已经静音
	 */
	private void onRemoteMuteChanged(int uid, boolean muted) {
	}

	/**
	 * videoConfig is read before initViews, because initViews uses it to fill the header, decide
	 * whether to ring and join the channel. The busy state set here is cleared in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(AppResources.LayoutRes.activity_voice_chat_layout);
		videoConfig = (VideoConfig) getIntent().getSerializableExtra(
				"videoConfig");
		connected = false;
		initViews();
		registerCallReceiver();
		// 通知系统忙
		LookApplication.getInstance().setCallState(2);
	}

	/**
	 * 注册接收对方拒绝、取消及强制结束的广播。
	 */
	private void registerCallReceiver() {
		// onReceive acts on the three custom actions. The close-system-dialogs action is
		// registered but matches none of its branches.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralvavia.VIDEO_REFUSE");
		filter.addAction("com.ralvavia.VIDEO_CANCEL");
		filter.addAction("com.ralvavia.FORCE_END");
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// On API 33 and later the receiver is registered as not exported, so other apps cannot
		// deliver these actions to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(callEndReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(callEndReceiver, filter);
		}
	}

	/**
	 * Without a config, the views keep their defaults and no call starts. In mode 1 the caller's
	 * screen hides the timer and controls and starts the ringtone with a timeout of getRingSeconds
	 * seconds; other modes only fill the header. The channel is joined whenever the config exists,
	 * even if its user is null.
	 */
	private void initViews() {
		handler = new Handler();
		bigHeadView = (ImageView) findViewById(AppResources.IdRes.iv_voice_big_head);
		userHeadView = (ImageView) findViewById(AppResources.IdRes.iv_voice_userhead);
		nickNameView = (TextView) findViewById(AppResources.IdRes.tv_voice_nick_name);
		statusView = (TextView) findViewById(AppResources.IdRes.tv_voice_des);
		timeView = (TextView) findViewById(AppResources.IdRes.tv_voice_time);
		audioLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_voice_audio);
		audioIcon = (ImageView) findViewById(AppResources.IdRes.iv_voice_audio);
		audioDesView = (TextView) findViewById(AppResources.IdRes.tv_voice_audio_des);
		refuseLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_voice_refuse);
		handsFreeLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_voice_hf);
		handsFreeIcon = (ImageView) findViewById(AppResources.IdRes.iv_voice_hf);
		handsFreeDesView = (TextView) findViewById(AppResources.IdRes.tv_voice_hf_des);

		audioLayout.setOnClickListener(VoiceChatActivity.this);
		refuseLayout.setOnClickListener(VoiceChatActivity.this);
		handsFreeLayout.setOnClickListener(VoiceChatActivity.this);
		if (videoConfig != null) {
			remoteUser = videoConfig.getUser();
			if (remoteUser != null) {
				Glide.with(mContext)
						.load(remoteUser.getIconUrl())
						.placeholder(AppResources.DrawableRes.msg_image_bg)
						.error(AppResources.DrawableRes.msg_image_bg)
						.into(bigHeadView);
				Glide.with(mContext).load(remoteUser.getIconUrl())
						.bitmapTransform(new CropCircleTransformation(mContext))
						.into(userHeadView);
				nickNameView.setText(remoteUser.getNickName());
				if (videoConfig.getMode() == 1) {// 响铃状态，主叫方等待对方接听
					statusView.setText("正在为你努力接通中...");
					timeView.setVisibility(View.GONE);
					audioLayout.setVisibility(View.GONE);
					handsFreeLayout.setVisibility(View.GONE);

					setPlaySoundListener(this, false);
					startCountdown(videoConfig.getRingSeconds());
					play("file:///android_asset/video_call.mp3");
				}
			}
			startCall(videoConfig.getChannelId());
		}
	}

	/**
	 * 等待对方接听倒计时.
	 */
	private void startCountdown(int duration) {
		// The timer ticks every second, but only onFinish acts. After the full duration (a ring
		// time of 30 gives 30000 ms) it cancels with reason 2, which finishes the activity at once
		// without a loading dialog.
		countDownTimer = new CountDownTimer(duration * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (videoConfig != null)
					cancelCall(videoConfig.getChannelId(), 2);// 2等待接听挂断
				AppUtils.showMessage("等待超时已挂断");
			}
		};
		countDownTimer.start();
	}

	@Override
	public void onClick(View v) {
		// The refuse button picks its request from connected: an active call is ended with reason
		// 1 and the elapsed seconds, an unanswered one is cancelled with reason 1. The mute and
		// speaker buttons flip their flag and push it to the view and the RTC engine.
		int id = v.getId();
		if (id == AppResources.IdRes.ll_voice_refuse) {// 拒接，挂断，取消
			if (connected) {
				if (videoConfig != null)
					endCall(videoConfig.getChannelId(), elapsedSeconds, 1);// 挂断
			} else {
				if (videoConfig != null)
					cancelCall(videoConfig.getChannelId(), 1);// 1拒绝，主动取消
			}
		} else if (id == AppResources.IdRes.ll_voice_audio) {// 静音
			if (muted) {
				muted = false;
			} else {
				muted = true;
			}
			updateMuteView();
		} else if (id == AppResources.IdRes.ll_voice_hf) {// 免提
			if (speakerOn) {
				speakerOn = false;
			} else {
				speakerOn = true;
			}
			updateSpeakerView();
		}
	}

	// cancelReason: 1拒绝，主动取消 2等待接听挂断
	private int cancelReason = -1;

	/**
	 * 主叫方或者被叫方在接听之前取消本次通话。
	 */
	private void cancelCall(String channelId, int reason) {
		// A timeout (reason 2) finishes the activity before the request is sent, and onSuccess and
		// onResponeStart then skip their dialog and toast for it. Reason 1 waits for the server's
		// success reply before finishing. The request is sent only when the remote user is known.
		cancelReason = reason;// 2等待接听挂断 1拒绝，主动取消
		if (cancelReason == 2) {
			finishCall();// 等待接听超时，自动挂断
		}
		if (remoteUser != null) {
			VideoChatCancelRequest req = new VideoChatCancelRequest(channelId,
					reason, remoteUser.getId());
			RequestManager.getInstance()
					.cancelVideoChat(req, ReturnMsgResponse.class, this);
		}
	}

	// endReason: 对方挂断、主动、余额不足、强制结束
	private int endReason = -1;

	//对方挂断(0) 主动(1) 余额不足(2) 强制结束(3)。
	private void endCall(String channelId, int duration, int reason) {
		// Unlike cancelCall, this never finishes the activity itself. onSuccess finishes it only
		// when the server reports success, so a failed end leaves the call screen open.
		endReason = reason;// 0对方挂断 1主动 2余额不足 3强制结束
		VideoChatEndRequest req = new VideoChatEndRequest(channelId, duration,
				reason);
		RequestManager.getInstance().endVideoChat(req,
				ReturnMsgResponse.class, this);
	}

	/**
	 * 请求当前可聊天时间
	 */
	private void requestCanTalkTime(String channelId, int duration) {
		// Asks for the current allowed talk time. onSuccess applies a positive reply by replacing
		// the config duration and resetting elapsedSeconds.
		VideoCanTalkTimeRequest req = new VideoCanTalkTimeRequest(channelId,
				duration);
		RequestManager.getInstance().getCanTalkTime(req,
				VideoCanTalkTimeResponse.class, this);
	}

	/**
	 * Routes by request URL. For a granted renewal such as canTalkTime 600, the duration becomes
	 * 600 and elapsedSeconds restarts at 0, so the ticker's remaining-time checks start over. A
	 * zero or negative value keeps the current limit, and the on-screen clock keeps running on its
	 * own counters.
	 */
	@Override
	public void onSuccess(String url, Object obj) {
		dismissLoadingDialog();
		if ("/msg/cancelVideoChat".equals(url)) {// 取消
			if (cancelReason != 2) {
				if (obj instanceof ReturnMsgResponse) {
					ReturnMsgResponse response = (ReturnMsgResponse) obj;
					if (response != null) {
						if (response.getIsSucceed() == 1) {
							finishCall();
						}
						AppUtils.showMessage(response.getMsg());
					}
				} else {
					AppUtils.showMessage("取消失败");
				}

			}
		} else if ("/msg/endVideoChat".equals(url)) {// 挂断
			if (obj instanceof ReturnMsgResponse) {
				ReturnMsgResponse response = (ReturnMsgResponse) obj;
				if (response != null) {
					if (response.getIsSucceed() == 1) {
						finishCall();
					}
					AppUtils.showMessage(response.getMsg());
				} else {
					AppUtils.showMessage("挂断失败");
				}
			} else {
				AppUtils.showMessage("挂断失败");
			}

		} else if ("/msg/getCanTalkTime".equals(url)) {// 续费
			if (obj instanceof VideoCanTalkTimeResponse) {
				VideoCanTalkTimeResponse response = (VideoCanTalkTimeResponse) obj;
				if (response != null) {
					AppUtils.showMessage(response.getMsg());
					if (response.getIsSucceed() == 1) {// 成功
						int newCanTalkTime = response.getCanTalkTime();
						if (newCanTalkTime > 0) {
							videoConfig.setDuration(newCanTalkTime);
							elapsedSeconds = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Shows a loading dialog only for user-driven requests: a cancel that is not a timeout, or an
	 * end with reason 1. Remote, balance and forced endings run without one.
	 */
	@Override
	public void onResponeStart(String url) {
		if ("/msg/cancelVideoChat".equals(url)) {// 取消
			if (cancelReason != 2) {
				showLoadingDialog("取消中...");
			}
		} else if ("/msg/endVideoChat".equals(url)) {
			if (endReason == 1) {// 挂断
				showLoadingDialog("挂断中...");
			}
		}
	}

	@Override
	public void onLoading(String url, long progress, long total) {
	}

	/**
	 * Any non-empty message is shown. Otherwise the failure passes silently and the activity stays
	 * open.
	 */
	@Override
	public void onFailure(String url, Throwable error, int errorNo, String strMsg) {
		dismissLoadingDialog();
		if (!StringUtils.isEmpty(strMsg)) {
			AppUtils.showMessage(strMsg);
		} else if ("/msg/cancelVideoChat".equals(url)) {// 取消
		} else if ("/msg/endVideoChat".equals(url)) {// 挂断
		}
	}

	/**
	 * The back key is ignored, so the call can only be left through the refuse button or one of
	 * the automatic endings.
	 */
	@Override
	public void onBackPressed() {// 修改系统返回键行为
		return;// 语音聊天时，不响应返回键
	}

	/**
	 * Each callback switches to the UI thread with runOnUiThread before it touches views or call
	 * state.
	 */
	private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
		@Override
		public void onUserJoined(final int uid, int elapsed) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LogUtil.log("Test", "语音接通，被叫方进入房间");
					connected = true;
					updateMuteView();
					updateSpeakerView();
					audioLayout.setVisibility(View.VISIBLE);
					handsFreeLayout.setVisibility(View.VISIBLE);
					statusView.setText("通话中...");
					timeView.setVisibility(View.VISIBLE);
					timeView.setText("00:00");
					// Cancels the ringing timeout so it cannot cancel a call that has already
					// connected, and stops the ringtone.
					stopCallTimers();
					if (handler == null)
						handler = new Handler();
					handler.postDelayed(timeTicker, 1000L);
				}
			});
		}

		@Override
		public void onUserOffline(int uid, final int reason) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Any remote departure, whatever its reason code, ends the call as reason 0
					// with the current elapsed seconds.
					handleRemoteOffline(reason);
				}
			});
		}

		@Override
		public void onUserMuteAudio(final int uid, final boolean muted) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onRemoteMuteChanged(uid, muted);
				}
			});
		}
	};

	private void startCall(String channelId) {
		setupRtcEngine();
		setupRtcChannel(channelId);
	}

	/**
	 * 初始化声网
	 */
	private void setupRtcEngine() {
		// A creation failure is rethrown unchecked, so the activity crashes instead of showing a
		// call with no engine.
		try {
			rtcEngine = RtcEngine.create(getBaseContext(),
					getString(AppResources.StringRes.agora_app_id), rtcEventHandler);

		} catch (Exception e) {
			Log.e("Test", Log.getStackTraceString(e));
			throw new RuntimeException("NEED TO check rtc sdk init fatal error\n"
					+ Log.getStackTraceString(e));
		}
	}


	/**
	 * 加入频道，进入房间
	 * @param channelId 频道号
	 */
	private void setupRtcChannel(String channelId) {

		// Joining is skipped when the engine is missing or the channel is empty. Audio goes to the
		// speakerphone at full volume by default. The join uses a null token and uid 0, which lets
		// the SDK assign the local uid.
		if (rtcEngine == null || StringUtils.isEmpty(channelId))
			return;
			Log.i("Test", " 4，加入频道，进入房间");

		//免提
		rtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
		rtcEngine.setSpeakerphoneVolume(255);
			try {
				Integer.valueOf(channelId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			rtcEngine.joinChannel(null, channelId, "", 0);
	}

	private void leaveRtcChannel() {
		// 挂断、离开
			Log.i("Test", "6，leaveChannel,挂断、离开");
		// Exceptions from leaving are only printed, so onDestroy still goes on to destroy the
		// engine.
		if (rtcEngine != null) {
			try {
				rtcEngine.leaveChannel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A refusal or cancel from the other side finishes at once with a toast. A forced end goes
	 * through endCall with reason 3 and waits for the server reply.
	 */
	private final BroadcastReceiver callEndReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("com.ralvavia.VIDEO_REFUSE".equals(intent.getAction())) {
					AppUtils.showMessage("对方已拒绝");
					finishCall();
				} else if ("com.ralvavia.VIDEO_CANCEL".equals(intent.getAction())) {
					AppUtils.showMessage("对方已取消");
					finishCall();
				} else if ("com.ralvavia.FORCE_END".equals(intent.getAction())) {
					if (videoConfig != null) {
						LogUtil.log("Test", "执行个推指令_强制结束(挂断)");
						endCall(videoConfig.getChannelId(), elapsedSeconds , 3);// 强制挂断
					}
				}
			}
		}
	};

	/**
	 * Stops the ringing countdown and the player before finishing; onDestroy later leaves the
	 * channel and clears the ticker.
	 */
	public void finishCall() {
		stopCallTimers();
		finish();
		Log.i("Test", "Step 6，onEncCallClicked,挂断、离开");
	}

	/**
	 * Called on connect, on finish and on destroy. The null check covers calls that never rang,
	 * where no countdown was created.
	 */
	private void stopCallTimers() {
		if (countDownTimer != null)
			countDownTimer.cancel();
		release();// 释放播放资源
	}

	private void handleRemoteOffline(int reason) {
		Log.i("Test", "Step 7，处理远端用户离线");
		if (videoConfig != null) {
			endCall(videoConfig.getChannelId(), elapsedSeconds,0);
		}
	}

	/**
	 * The icon and the engine's outgoing local audio stream both follow muted.
	 */
	public void updateMuteView() {
		Log.i("Test", "Step 9，声音关闭或打开");
		if (muted) {
			audioIcon
					.setBackgroundResource(AppResources.DrawableRes.video_mute_close);
			audioDesView.setText("静音");
		} else {
			audioIcon
					.setBackgroundResource(AppResources.DrawableRes.video_mute_open);
			audioDesView.setText("静音");
		}
		rtcEngine.muteLocalAudioStream(muted);
	}

	/**
	 * The speaker icon and the engine's speakerphone routing both follow speakerOn, which starts
	 * false.
	 */
	public void updateSpeakerView() {
		if (speakerOn) {
			handsFreeIcon.setBackgroundResource(AppResources.DrawableRes.voice_btn_speaker);
			handsFreeDesView.setText("免提");
		} else {
			handsFreeIcon.setBackgroundResource(AppResources.DrawableRes.voice_btn_nospeaker);
			handsFreeDesView.setText("免提");
		}
		rtcEngine.setEnableSpeakerphone(speakerOn);
	}

	/**
	 * Counters for the on-screen clock only. They are separate from elapsedSeconds, which the
	 * billing checks use and a renewal resets.
	 */
	int minutes = 0;
	int seconds = 0;
	int hours;
	private int elapsedSeconds = 0;

	/**
	 * First posted one second after onUserJoined. It reposts itself each second unless the balance
	 * check ends the call.
	 */
	private Runnable timeTicker = new Runnable() {
		/**
		 * 通话计时
		 */
		public void run() {
			// Advances the display clock with carry: past 59 seconds it moves to the next minute,
			// past 59 minutes to the next hour.
			seconds++;
			if (seconds >= 60) {
				minutes++;
				seconds = 0;
			}

			if (minutes >= 60) {
				hours++;
				minutes = 0;
			}

			if (hours >= 24) {
				Toast.makeText(getApplicationContext(), "算你厉害!",
						Toast.LENGTH_SHORT).show();
				finishCall();

			}

			// Hours appear only once non-zero: 45 s shows as 00:45, and 1 h 5 min 7 s shows as
			// 01:05:07.
			String strHours = hours > 0 ? (hours >= 10 ? hours : ("0" + hours)) + ":"
					: "";
			String strMinutes = minutes >= 10 ? String.valueOf(minutes) : ("0" + minutes);
			String strSeconds = seconds >= 10 ? String.valueOf(seconds) : ("0" + seconds);
			timeText = strHours + strMinutes + ":" + strSeconds;
			timeView.setText(timeText);

			if (videoConfig != null) {//在剩余多少秒时进行提示
				// The limit is read from the config on every tick, so a renewal takes effect on
				// the next tick. This local name hides the field of the same name.
				int chargeSeconds = videoConfig.getDuration();
				int chargeRemindTime = chargeSeconds - elapsedSeconds;
				// Trace with a 300-second limit: at elapsedSeconds 180, 120 seconds remain and the
				// recharge dialog opens; at 270, 30 remain and talk time is requested; at 300 the
				// call ends with reason 2. A limit of 180 or less skips both warnings.
				if (chargeSeconds > warnSeconds) {
					// 剩余2分钟时进行余额提示
					if (chargeRemindTime == 120) {
						if (LookApplication.getInstance().getCurrentUser() != null) {
							AppUtils.showMessage("通话钻石即将消耗完毕，请及时充值");
							showDiamondPayDialog(9);
						}
					}
					if (chargeRemindTime == chargeWarnSeconds) {
						if (videoConfig != null) {
							LogUtil.log("Test", "剩余通话时长只有30s时，查询是否续费，获取最新的通话时长");
							requestCanTalkTime(videoConfig.getChannelId(), elapsedSeconds);
						}
					}
				}
				// Returns without reposting, so the clock stops while the end request is in
				// flight; the success reply finishes the activity.
				if (elapsedSeconds >= chargeSeconds) {
					AppUtils.showMessage("通话钻石已消耗完毕，请及时充值");
					endCall(videoConfig.getChannelId(), elapsedSeconds,2);
					return;
				}
			}
			// Incremented after the checks, so the first tick compares against 0 elapsed seconds.
			elapsedSeconds++;
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void rebackDefaultStatus() {
	}

	/**
	 * Hands completion to reStart, so a finished ringtone is played again while the call is still
	 * ringing.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		reStart();
	}

	/**
	 * Stops and releases the player on a playback error, leaving the ringing phase silent.
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
		stop();
		release();
		return false;
	}

	/**
	 * Teardown leaves the channel before destroying the engine, then removes the posted ticker and
	 * stops ringing. Last it unregisters the receiver and ignores the exception thrown if the
	 * receiver is not registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("Test", "onDestroy");
		leaveRtcChannel();
		RtcEngine.destroy();
		rtcEngine = null;
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		elapsedSeconds = 0;
		connected = false;
		stopCallTimers();
		try {
			unregisterReceiver(callEndReceiver);
		} catch (Exception e) {
		}
		// 通知系统不忙
		LookApplication.getInstance().setCallState(0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.log("Test", "最小化重新回来，会调用该方法");
	}

	@Override
	public boolean moveTaskToBack(boolean nonRootActivity) {
		return super.moveTaskToBack(nonRootActivity);
	}

}
