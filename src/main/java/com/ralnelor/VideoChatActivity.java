/*
 * Runs a one-to-one video call through the Agora RtcEngine, with a waiting screen before the call
 * and an in-call screen after it. On creation it reads a VideoConfig from the intent and shows
 * either the waiting screen, with a ringtone and a timeout, or the in-call screen, and then joins
 * the channel. The first decoded remote frame switches to the in-call layout and starts a
 * one-second Handler loop. That loop shows the elapsed time and checks elapsedSeconds against the
 * configured duration to warn, ask for more time or end the call. Cancel, end and extra-time
 * requests go through RequestManager with this activity as the HttpCallback, and onSuccess closes
 * the screen when the server reports success.
 */
package com.ralnelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.LookApplication;
import com.app.R;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.e.GiftListener;
import com.app.entity.model.Gift;
import com.app.entity.model.ReportContent;
import com.app.entity.model.User;
import com.app.entity.request.VideoCanTalkTimeRequest;
import com.app.entity.request.VideoChatCancelRequest;
import com.app.entity.request.VideoChatEndRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.entity.response.SendGiftResponse;
import com.app.entity.response.VideoCanTalkTimeResponse;
import com.app.lookUI.MediaPlayerActivity;
import com.app.widget.dialog.ReportDialog;
import com.app.widget.viewflow.MarqueTextView;
import com.base.listener.AudioPlayerListener;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;
import com.bumptech.glide.Glide;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class VideoChatActivity extends MediaPlayerActivity implements
		View.OnClickListener, AudioPlayerListener, HttpCallback {

	// 视频/语音通话配置信息
	private VideoConfig callConfig;

	// 对方用户对象
	private User peerUser;
	// 调用rtc sdk的入口，所有rtc sdk的操作基本上都有该类来调用
	private RtcEngine rtcEngine;

	// 远端视频容器
	private FrameLayout remoteVideoContainer;

	// 接听前视图
	private RelativeLayout answerBeforeLayout;

	// 大头视图
	private ImageView bigHeadImage;
	// 用户头像
	private ImageView userHeadImage;
	// 昵称
	private TextView nickNameText;
	// 等待接听时的 取消按钮
	private ImageView cancelButton;

	// 接听后视图
	private RelativeLayout answerAfterLayout;
	// 本地视图容器
	private FrameLayout localVideoContainer;

	// 通话时间
	private TextView timeText;

	// 声音控制按钮
	private ImageView audioButton;
	// 声音控制文字说明
	private TextView audioDesText;

	// 接听前/后的 挂断/拒接按钮
	private ImageView refuseButton;
	// 挂断/拒接 文字说明
	private TextView refuseDesText;

	// 摄像头切换按钮
	private ImageView switchCameraButton;
	// 摄像头切换 文字说明
	private TextView switchCameraDesText;
	// 举报
	private TextView reportText;
	// 礼物
	private TextView giftText;

	// 滚动文字
	private MarqueTextView rollTextView;

	/** log tag */
	private final static String TAG = "Test";
	/** 接听前等待超时时间 */
	private CountDownTimer timeoutTimer;
	/**
	 * Runs callTimerTask on the main thread; it is created in initViews and created again in
	 * bindRemoteVideo if it is null.
	 */
	private Handler handler;
	/** 总通话时长超过该值(秒)时，才做钻石提醒与续时检测 */
	private final int checkStartTime = 3 * 60;
	/** 钻石不足提醒时的剩余秒数 */
	private final int diamondWarnSecond = 2 * 60;
	/** 续时剩余检测时间 秒 */
	private final int renewCheckSecond = 30;

	/**
	 * rtc sdk回调事件，在SDK运作过程中，SDK 会通过 IRtcEngineEventHandler 类中的事件通知你
	 */
	private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
		@Override
		// Tutorial Step 5，第5步，一旦接收到远端的第一帧视频后，SDK 会触发此回调
		public void onFirstRemoteVideoDecoded(final int uid, int width,
				int height, int elapsed) {
			// Each SDK callback posts its work with runOnUiThread because the handlers touch views
			// and activity state.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					bindRemoteVideo(uid);
				}
			});
		}

		@Override
		// 远端用户加入频道，不做处理
		public void onUserJoined(int uid, int elapsed) {
		}

		@Override
		// 远端用户离开频道
		public void onUserOffline(final int uid, int reason) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					handleRemoteUserOffline(uid);
				}
			});
		}

		@Override
		// 远端用户暂停/恢复发送视频流
		public void onUserMuteVideo(final int uid, final boolean muted) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setRemoteVideoMuted(uid, muted);
				}
			});
		}
	};

	// 接收动作广播
	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		// Refuse and cancel broadcasts close the screen at once without a server request.
		// Force-end instead sends endVideoChat with reason 3, so the screen closes only when that
		// request reports success.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			// 对方拒绝
			if ("com.ralvavia.VIDEO_REFUSE".equals(intent.getAction())) {
				AppUtils.showToast("对方已拒绝");
				onEncCallClicked(null);
			}
			// 对方取消
			else if ("com.ralvavia.VIDEO_CANCEL".equals(intent.getAction())) {
				AppUtils.showToast("对方已取消");
				onEncCallClicked(null);
			}
			// 强制结束
			else if ("com.ralvavia.FORCE_END".equals(intent.getAction()) && callConfig != null) {
				LogUtil.log(TAG, "执行个推指令_强制结束(挂断)");
				endCall(callConfig.getChannelId(), elapsedSeconds,
						END_REASON_SERVER);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Window window = getWindow();
		// Keeps the display awake for the whole call, since a video call can run with no touch
		// input.
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_chat_layout);

		// If the extra is missing, callConfig is null, and initViews then skips both the peer
		// setup and startCall.
		callConfig = (VideoConfig) getIntent().getSerializableExtra(
				"videoConfig");
		initViews();

		// Registered once here and unregistered in onDestroy.
		registerActionReceiver();

		// 设置提示信息，当前在视频聊天中...
		LookApplication.getInstance().setMessageCount(2);
	}

	/**
	 * 注册广播事件接收器
	 */
	private void registerActionReceiver() {
		IntentFilter filterAction = new IntentFilter();
		filterAction.addAction("com.ralvavia.VIDEO_REFUSE");
		filterAction.addAction("com.ralvavia.VIDEO_CANCEL");
		filterAction.addAction("com.ralvavia.FORCE_END");
		registerReceiver(actionReceiver, filterAction);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		handler = new Handler();
		// 滚动文字
		rollTextView = (MarqueTextView) findViewById(R.id.tv_video_text_roll);
		rollTextView.setSelected(true);
		// Starts the countdown that hides the scrolling text after rollDuration one-second ticks.
		startRollTextHide();

		remoteVideoContainer = (FrameLayout) findViewById(R.id.remote_video_view_container);
		remoteVideoContainer.setBackgroundColor(Color.parseColor("#3d3d3d"));

		answerBeforeLayout = (RelativeLayout) findViewById(R.id.rv_video_answer_before);
		bigHeadImage = (ImageView) findViewById(R.id.iv_video_big_head);
		userHeadImage = (ImageView) findViewById(R.id.iv_video_userhead);
		nickNameText = (TextView) findViewById(R.id.tv_video_nick_name);
		cancelButton = (ImageView) findViewById(R.id.iv_video_cancel);

		answerAfterLayout = (RelativeLayout) findViewById(R.id.rv_video_answer_after);
		localVideoContainer = (FrameLayout) findViewById(R.id.local_video_view_container);
		timeText = (TextView) findViewById(R.id.tv_video_time);

		audioButton = (ImageView) findViewById(R.id.iv_video_audio);
		audioDesText = (TextView) findViewById(R.id.tv_video_audio_des);

		refuseButton = (ImageView) findViewById(R.id.iv_video_refuse);
		refuseDesText = (TextView) findViewById(R.id.tv_video_refuse_des);

		switchCameraButton = (ImageView) findViewById(R.id.iv_video_switch_camera);
		switchCameraDesText = (TextView) findViewById(R.id.tv_video_switch_camera_des);

		reportText = (TextView) findViewById(R.id.tv_video_report);
		giftText = (TextView) findViewById(R.id.tv_video_gift);

		// All six clickable views share onClick, which branches on the view id.
		cancelButton.setOnClickListener(this);
		audioButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		reportText.setOnClickListener(this);
		giftText.setOnClickListener(this);

		// Mode 1 with a known peer shows the waiting screen, the ringtone and the timeout. Any
		// other mode, or a null peer, goes straight to the in-call layout with neither ringtone
		// nor timeout.
		if (callConfig != null) {
			// 设置对方用户信息
			peerUser = callConfig.getUser();

			// 等待接听
			if (peerUser != null
					&& callConfig.getMode() == 1) {
				// The peer icon is loaded twice: full size into the background image and cropped
				// to a circle for the avatar.
				Glide.with(mContext)
						.load(peerUser.getIconUrl())
						.placeholder(R.drawable.msg_image_bg)
						.error(R.drawable.msg_image_bg).into(bigHeadImage);

				Glide.with(mContext)
						.load(peerUser.getIconUrl())
						.bitmapTransform(new CropCircleTransformation(mContext))
						.into(userHeadImage);

				nickNameText.setText(peerUser.getNickName());

				answerBeforeLayout.setVisibility(View.VISIBLE);
				answerAfterLayout.setVisibility(View.GONE);

				// 设置播放音频类对象的播放回调监听
				setPlaySoundListener(this, false);

				// 开启定时取消等待电话接听倒计时
				startCountdown(callConfig.getRingSeconds());

				// 播放视频拨打提示音
				play("file:///android_asset/video_call.mp3");
			} else {
				answerAfterLayout.setVisibility(View.VISIBLE);
				answerBeforeLayout.setVisibility(View.GONE);
			}

			// Runs for both layouts, so the channel is joined while still waiting for the other
			// side.
			startCall(callConfig.getChannelId());
		}
	}

	/**
	 * 等待接听超时倒计时，超时后取消通话
	 */
	private void startCountdown(int rings) {
		// rings is in seconds and is converted to milliseconds; for example, 30 rings gives a
		// 30000 ms timer. onTick is empty, so only onFinish matters.
		timeoutTimer = new CountDownTimer(rings * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {

				// The no-response cancel closes the screen itself inside cancelCall before the
				// request is sent.
				if (callConfig != null) {
					// 调用取消接口
					cancelCall(callConfig.getChannelId(),
							CANCEL_REASOON_NO_RESPONSE);
				}

				// The toast is shown even when callConfig is null and nothing was cancelled.
				AppUtils.showToast("等待超时已挂断");
			}
		};

		timeoutTimer.start();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.iv_video_cancel) {
			// 等待接听时取消
			if (callConfig != null) {
				cancelCall(callConfig.getChannelId(),
						CANCEL_REASOON_FORCE_CANCEL);
			}
		} else if (id == R.id.iv_video_audio) {
			// Flips the flag first, because toggleAudio reads audioMuted to choose the icon, the
			// label and the engine's mute state.
			if (audioMuted) {
				audioMuted = false;
			} else {
				audioMuted = true;
			}

			toggleAudio();
		} else if (id == R.id.iv_video_refuse) {
			// 已经接听后，执行正常挂断
			if (callConfig != null) {
				// Ending with the normal reason is the only end request that shows the "挂断中..."
				// loading dialog in onResponeStart.
				endCall(callConfig.getChannelId(), elapsedSeconds,
						END_REASON_NORMAL);
			}
		} else if (id == R.id.iv_video_switch_camera) {
			switchCamera();
		} else if (id == R.id.tv_video_report) {
			List<ReportContent> contents = LookApplication.getInstance()
					.getReportTypes();
			// Stops here when the report types are missing or empty, or when there is no peer to
			// report.
			if (contents == null || contents.size() == 0 || peerUser == null) {
				AppUtils.showToast("暂无举报内容");
				return;
			}

			// 填写举报
			ReportDialog.newInstance(peerUser.getId()).showDialog(contents,
					getSupportFragmentManager(), this);
		} else if (id == R.id.tv_video_gift) {
			// Gifts need a recipient, so nothing happens without a peer.
			if (peerUser == null)
				return;
			// 礼物赠送
			showGiftDialog(peerUser, new GiftListener() {

				@Override
				public void onSendGiftSuccess(Gift gift,
						SendGiftResponse giftResp) {
					LogUtil.log(TAG, "onSendGiftSuccess");
				}

				@Override
				public void onBuyGiftDiamonds() {
					// 弹钻石充值界面
					LogUtil.log(TAG, "onBuyGiftDiamonds");
					showDiamondPayDialog(1);
				}
			});
		}

	}

	/**
	 * Reason codes sent to the server in the cancel request. The same values decide, through
	 * cancelReason, how the callbacks react.
	 */
	private static final int CANCEL_REASOON_NO_RESPONSE = 2;// 无人应答，挂断
	private static final int CANCEL_REASOON_FORCE_CANCEL = 1;// 强制取消
	/** 取消原因，默认 -1 */
	private int cancelReason = -1;

	/**
	 * 取消视频通话
	 * 
	 * @param channelId
	 */
	private void cancelCall(String channelId, int reason) {
		// Stored before the request goes out, so the callbacks for this request see the right
		// reason.
		cancelReason = reason;
		if (reason == CANCEL_REASOON_NO_RESPONSE)
			onEncCallClicked(null);

		// Without a peer no request is sent, so a forced cancel then leaves the screen open.
		if (peerUser != null) {
			VideoChatCancelRequest cancelRequest = new VideoChatCancelRequest(
					channelId, reason, peerUser.getId());
			RequestManager.getInstance().cancelVideoChat(cancelRequest,
					ReturnMsgResponse.class, this);
		}
	}

	/**
	 * Reason codes sent with the end request; endReason keeps the last one used.
	 */
	private static final int END_REASON_NORMAL = 1;// 点击挂断
	private static final int END_REASON_DROP = 0;// 对方离线，被动挂断
	private static final int END_REASON_DIAMOND = 2;// 钻石不足
	private static final int END_REASON_SERVER = 3;// 强制结束
	/** 挂断原因，默认 -1 */
	private int endReason = -1;

	/**
	 * 挂断视频通话
	 * 
	 * @param channelId
	 * @param duration
	 *            , 通话时长, 单位:s
	 */
	private void endCall(String channelId, int duration, int reason) {
		// Does not close the screen itself; onSuccess calls onEncCallClicked when the server
		// answers with isSucceed 1.
		endReason = reason;
		VideoChatEndRequest endRequest = new VideoChatEndRequest(channelId,
				duration, reason);
		RequestManager.getInstance().endVideoChat(endRequest,
				ReturnMsgResponse.class, this);
	}

	/**
	 * 获取续时通话时长
	 * 
	 * @param channelId
	 * @param duration
	 *            , 通话时长, 单位:s
	 */
	private void requestCanTalkTime(String channelId, int duration) {
		// Sends the seconds used so far in the current period; onSuccess handles the answer under
		// "/msg/getCanTalkTime".
		VideoCanTalkTimeRequest request = new VideoCanTalkTimeRequest(
				channelId, duration);
		RequestManager.getInstance().getCanTalkTime(request,
				VideoCanTalkTimeResponse.class, this);
	}

	@Override
	public void onSuccess(String url, Object result) {

		dismissLoadingDialog();

		// Responses are told apart by request path, since one callback serves all three requests.
		if ("/msg/cancelVideoChat".equals(url)) {
			// 不是超时取消的，则需要在此关闭当前界面
			if (cancelReason != CANCEL_REASOON_NO_RESPONSE) {
				if (result instanceof ReturnMsgResponse) {
					ReturnMsgResponse msgResp = (ReturnMsgResponse) result;
					if (msgResp != null) {
						// The screen closes only on isSucceed 1, but the server message is shown
						// either way.
						if (msgResp.getIsSucceed() == 1)
							onEncCallClicked(null);

						AppUtils.showToast(msgResp.getMsg());
					}
				} else {
					AppUtils.showToast("取消失败");
				}
			}
		} else if ("/msg/endVideoChat".equals(url)) {
			if (result instanceof ReturnMsgResponse) {
				ReturnMsgResponse msgResp = (ReturnMsgResponse) result;
				if (msgResp != null) {
					if (msgResp.getIsSucceed() == 1)
						onEncCallClicked(null);

					AppUtils.showToast(msgResp.getMsg());
				} else {
					AppUtils.showToast("挂断失败");
				}
			} else {
				AppUtils.showToast("挂断失败");
			}

		}
		// 续时
		else if ("/msg/getCanTalkTime".equals(url)) {
			// The server message is always shown. A success with a positive canTalkTime starts a
			// new billing period. For example, with duration 300 the request goes out at elapsed
			// 270 (30 left); a reply of 600 sets duration 600 and elapsed 0, so 600 seconds
			// remain. The hh:mm:ss display keeps counting and is not reset.
			if (result instanceof VideoCanTalkTimeResponse) {
				VideoCanTalkTimeResponse response = (VideoCanTalkTimeResponse) result;
				if (response != null) {
					AppUtils.showToast(response.getMsg());

					if (response.getIsSucceed() == 1) {
						// 续费成功，更新合法时长
						int canTalkTime = response.getCanTalkTime();
						if (canTalkTime > 0) {
							// 更新合法通话时长，重置已经消耗时长为0
							callConfig.setDuration(canTalkTime);
							elapsedSeconds = 0;
						}
					}
				}
			}
		}
	}

	@Override
	public void onResponeStart(String url) {

		// A loading dialog appears only for a user-visible cancel or a normal hang-up, never for
		// timeouts, drops, diamond or server ends.
		if ("/msg/cancelVideoChat".equals(url)) {
			if (cancelReason != CANCEL_REASOON_NO_RESPONSE) {
				showLoadingDialog("取消中...");
			}
		} else if ("/msg/endVideoChat".equals(url) && endReason == END_REASON_NORMAL) {
			showLoadingDialog("挂断中...");
		}
	}

	@Override
	public void onFailure(String url, Throwable error, int statusCode,
			String msg) {
		// Both branches are empty, so every failure just dismisses the dialog and shows the error
		// message.
		if ("/msg/cancelVideoChat".equals(url)) {

		} else if ("/msg/endVideoChat".equals(url)) {

		}

		dismissLoadingDialog();
		AppUtils.showToast(msg);

	}

	@Override
	public void onLoading(String url, long count, long current) {
	}

	/**
	 * 开始视频通话
	 */
	private void startCall(String channelId) {
		// Step 1，初始化rtc engine
		initRtcEngine();
		// Step 2，开启视频模式
		configureVideo();
		// Step 3，开启本地视频
		setupLocalVideo();
		// Step 4，加入频道，将自己和对方拉入房间
		joinChannel(channelId);
	}

	/**
	 * 第1步 创建并初始化rtc引擎
	 */
	private void initRtcEngine() {
		// The app id comes from string resources. Any failure is rethrown as a RuntimeException,
		// so the activity cannot go on without an engine.
		try {
			String appId = getString(R.string.agora_app_id);
			rtcEngine = RtcEngine.create(getBaseContext(), appId,
					rtcEventHandler);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));

			throw new RuntimeException(
					"NEED TO check rtc sdk init fatal error\n"
							+ Log.getStackTraceString(e));
		}
	}

	/**
	 * Tutorial Step 2 第2步 开启视频模式
	 */
	private void configureVideo() {
		// Relies on initRtcEngine having set rtcEngine, because a failed create has already
		// thrown. It must run before setupLocalVideo and joinChannel.
		rtcEngine.enableVideo();
		// 设置视频属性，不交换宽高
		rtcEngine.setVideoProfile(50, false);
	}

	/**
	 * Tutorial Step 3 第3步 开启本地视频
	 */
	private void setupLocalVideo() {
		// --------给【我】添加视频画面SurfaceView(预览窗口)----------
		SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
		// Without this, the local preview could be drawn under the remote surface in the
		// overlapping containers.
		surface.setZOrderMediaOverlay(true);// 本地预览显示在远端视频之上
		localVideoContainer.addView(surface);
		if (rtcEngine != null) {
			rtcEngine.setupLocalVideo(new VideoCanvas(surface, 3, 0));
		}
	}

	/**
	 * 第4步，加入频道，将自己和对方拉入房间
	 */
	private void joinChannel(String channelId) {
		// An empty channel id skips the join completely, so no remote frame arrives and the
		// in-call timer never starts.
		if (rtcEngine != null && !StringUtils.isEmpty(channelId)) {

			Log.i(TAG, " 4，加入频道，进入房间");
			// 设置扬声器播音
			rtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
			// 调节播音设备的音量
			rtcEngine.setSpeakerphoneVolume(255);
			// 仅尝试解析频道号，解析结果不使用
			try {
				// The parsed value is discarded; a non-numeric id is only logged, and the join
				// still goes ahead with the string id.
				Integer.valueOf(channelId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// uid 传 0，由 SDK 分配
			rtcEngine.joinChannel(null, channelId, "", 0);
		}
	}

	/**
	 * 第5步，将远端视频绑定到本地上
	 * 
	 * @param uid
	 */
	private void bindRemoteVideo(int uid) {
		Log.i(TAG, "5，将远端视频绑定到本地上");

		// --------给【远端用户】添加视频画面SurfaceView(预览窗口)----------
		if (remoteVideoContainer.getChildCount() < 1) {
			SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
			remoteVideoContainer.addView(surface);

			rtcEngine.setupRemoteVideo(new VideoCanvas(surface, 3, uid));
			// setRemoteVideoMuted compares this tag with the callback uid before hiding the
			// surface.
			surface.setTag(uid); // for mark purpose

			answerAfterLayout.setVisibility(View.VISIBLE);
			answerBeforeLayout.setVisibility(View.GONE);

			// 停止等待接听倒计时，开始通话计时
			stopCallTimers();
			if (handler == null)
				handler = new Handler();
			// The first tick comes one second after the remote video appears, so elapsedSeconds
			// counts from the moment of connection.
			handler.postDelayed(callTimerTask, ONE_SECOND_INTERVAL);
		}
	}

	/**
	 * 第7步，用户离线，挂断通话
	 * 
	 * @param uid
	 */
	private void handleRemoteUserOffline(int uid) {
		Log.i(TAG, "Step 7，处理远端用户离线");

		// Both surfaces are removed before the end request; if the container is emptied,
		// bindRemoteVideo could bind a new surface.
		if (remoteVideoContainer != null) {
			remoteVideoContainer.removeAllViews();
		}

		if (localVideoContainer != null) {
			localVideoContainer.removeAllViews();
		}

		// Drop reason 0: the screen closes only when the end request succeeds.
		if (callConfig != null) {
			endCall(callConfig.getChannelId(), elapsedSeconds,
					END_REASON_DROP);
		}
	}

	// 默认前置摄像头
	private boolean frontCamera = true;

	/**
	 * 第8步，前置/后置摄像头切换
	 */
	public void switchCamera() {
		// Without an engine, neither the camera nor the label changes; frontCamera only tracks
		// which label to show next.
		if (rtcEngine != null) {
			rtcEngine.switchCamera();

			// 切换摄像头显示
			if (frontCamera) {
				frontCamera = false;
				switchCameraDesText.setText("后置摄像头");
			} else {
				frontCamera = true;
				switchCameraDesText.setText("前置摄像头");
			}
		}

		Log.i(TAG, "Step 8 前后摄像头切换");
	}

	/**
	 * 第10步，设置远端视频可见性（即远端用户关掉视频后，就不显示视频）
	 * 
	 * @param muted
	 */
	private void setRemoteVideoMuted(int uid, boolean muted) {
		if (remoteVideoContainer != null) {
			// Child 0 is the surface that bindRemoteVideo adds; an empty container gives null and
			// nothing changes.
			SurfaceView surface = (SurfaceView) remoteVideoContainer
					.getChildAt(0);
			if (surface != null) {
				Object tag = surface.getTag();
				// A mute event for a uid other than the bound one is ignored.
				if (tag != null && (Integer) tag == uid) {
					surface.setVisibility(muted ? View.GONE : View.VISIBLE);
				}
			}

			Log.i(TAG, "Step 10，远端用户把视频关掉，就不显示视频");
		}
	}

	/**
	 * Set by onClick just before toggleAudio is called; true means the local audio stream is
	 * muted.
	 */
	private boolean audioMuted = false;

	/**
	 * 第9步，切换本地静音
	 */
	public void toggleAudio() {

		Log.i(TAG, "Step 9，声音关闭或打开");

		if (audioMuted) {
			audioButton.setBackgroundResource(R.drawable.video_mute_close);
			audioDesText.setText("静音");
		} else {
			audioButton.setBackgroundResource(R.drawable.video_mute_open);
			audioDesText.setText("开启");
		}

		rtcEngine.muteLocalAudioStream(audioMuted);
	}

	/**
	 * Back does nothing, so the call can end only through the buttons, broadcasts, timers or
	 * server responses.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

	/**
	 * 第6步，结束通话并关闭界面
	 */
	public void onEncCallClicked(View view) {
		// 停止等待倒计时和提示音，关闭视频通话界面
		stopCallTimers();

		// Finishing leads to onDestroy, which leaves the channel and destroys the engine. Every
		// caller here passes null for the view.
		this.finish();
		Log.i(TAG, "Step 6，onEncCallClicked,挂断、离开");
	}

	/**
	 * 停止定时器
	 */
	private void stopCallTimers() {
		// Cancels only the waiting timeout and releases the ringtone audio; callTimerTask keeps
		// running until onDestroy clears the handler.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}

		// 关闭音频
		release();
	}

	/***********************************************************************************
	 * 视频聊天计时
	 * ************************************************************************
	 */
	private static final int ONE_SECOND_INTERVAL = 1000;

	/**
	 * Display counters only; unlike elapsedSeconds they are not reset when more time is granted.
	 */
	int hours;
	int minutes = 0;
	int seconds = 0;

	/** 已通话时长(s)，续时成功后重置 */
	private int elapsedSeconds = 0;

	private Runnable callTimerTask = new Runnable() {

		@Override
		public void run() {

			// Rolls the counters over. For example, seconds going from 59 to 60 becomes minutes
			// plus one and seconds 0, and 60 minutes becomes hours plus one.
			seconds++;

			if (seconds >= 60) {
				minutes++;
				seconds = 0;
			}
			if (minutes >= 60) {
				hours++;
				minutes = 0;
			}
			// At 24 hours the screen is closed directly, without an end request.
			if (hours >= 24) {
				Toast.makeText(getApplicationContext(), "算你厉害!",
						Toast.LENGTH_SHORT).show();

				onEncCallClicked(null);
			}

			// Two-digit fields, with hours only when non-zero: 0h 5m 7s shows "05:07", and 1h 5m
			// 7s shows "01:05:07".
			timeText.setText(""
					+ (hours > 0 ? ((hours >= 10 ? hours : ("0" + hours)) + ":")
							: "")
					+ ((minutes >= 10 ? minutes : ("0" + minutes)) + ":")
					+ ((seconds >= 10 ? seconds : ("0" + seconds))));

			if (callConfig != null) {
				int totalDuration = callConfig.getDuration();
				int leftSecond = totalDuration - elapsedSeconds;

				// The warning and renewal checks run only for durations over 180 seconds. They use
				// exact equality, so each fires on a single tick. With duration 600, the warning
				// fires at elapsed 480 and the renewal query at elapsed 570.
				if (totalDuration > checkStartTime) {

					// 剩余2分钟
					if (leftSecond == diamondWarnSecond) {

						User user = LookApplication.getInstance().getUser();
						// The warning and the recharge dialog appear only when the current user's
						// getSex() returns 0.
						if (user != null && user.getSex() == 0) {
							AppUtils.showToast("通话钻石即将消耗完毕，请及时充值");

							showDiamondPayDialog(9);
						}
					}

					// 剩余30秒时查询是否续时
					if (leftSecond == renewCheckSecond && callConfig != null) {
						LogUtil.log(TAG, "剩余通话时长只有30s时，查询是否续费，获取最新的通话时长");

						requestCanTalkTime(callConfig.getChannelId(),
								elapsedSeconds);
					}
				}

				// 已经消耗完毕 [执行挂断]
				if (elapsedSeconds >= totalDuration) {
					AppUtils.showToast("通话钻石已消耗完毕，请及时充值");

					endCall(callConfig.getChannelId(), elapsedSeconds,
							END_REASON_DIAMOND);
					return;
				}
			}

			elapsedSeconds++;
			handler.postDelayed(this, ONE_SECOND_INTERVAL);
		}
	};

	/***********************************************************************************
	 * 视频聊天 声音播放结束监听
	 * ************************************************************************
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		// Restarts the ringtone each time it finishes, so it loops while the call waits for an
		// answer.
		reStart();// 控制循环播放
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// Stops and releases the player; returning false reports the error as not handled.
		stop();
		release();
		return false;
	}

	@Override
	public void rebackDefaultStatus() {
	}

	/***********************************************************************************
	 * 生命周期
	 * ************************************************************************
	 */

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 挂断、离开
		Log.i(TAG, "onDestroy");
		// Leaves the channel before destroying the engine, then clears the field so nothing later
		// reaches the destroyed instance.
		leaveChannel();
		RtcEngine.destroy();
		rtcEngine = null;

		if (handler != null) {
			// Removes the pending callTimerTask, which stopCallTimers does not stop.
			handler.removeCallbacksAndMessages(null);
		}

		elapsedSeconds = 0;
		stopCallTimers();

		try {
			// Any exception from unregistering the receiver is swallowed.
			unregisterReceiver(actionReceiver);
		} catch (Exception e) {
		}

		// Stops the scrolling-text countdown if it is still pending, so it cannot run after the
		// activity is gone.
		if (rollHandler != null) {
			rollHandler.removeCallbacksAndMessages(null);
			rollHandler = null;
		}

		// 设置提示信息，无
		LookApplication.getInstance().setMessageCount(0);
	}

	/***********************************************************************************
	 * 滚动文字 -- start
	 * ************************************************************************
	 */
	private Handler rollHandler = null;
	/** 滚动停留时间 秒 */
	private int rollDuration = 20;
	/** 倒计时 */
	private int rollCountdown = rollDuration;

	/**
	 * 检测滚动文字间隔停留时间后隐藏
	 */
	private void startRollTextHide() {
		// Each run counts down by one second. With rollDuration 20, the text hides after 20 ticks,
		// about 20 seconds, and the counter resets to 20.
		if (rollTextView != null) {
			if (rollHandler == null) {
				rollHandler = new Handler();
			}

			rollHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					rollCountdown--;

					if (rollCountdown > 0) {
						rollHandler.postDelayed(this, 1000);
					}
					// 隐藏
					else {
						rollTextView.setVisibility(View.GONE);
						rollCountdown = rollDuration;

						// The runnable is not posted again on this path, so this call has nothing
						// left to remove.
						rollHandler.removeCallbacks(this);
					}
				}
			}, 1000);
		}
	}
	/***********************************************************************************
	 * 滚动文字 -- end
	 * ************************************************************************
	 */

	/**
	 * 离开频道
	 */
	private void leaveChannel() {
		Log.i(TAG, "6，leaveChannel,挂断、离开");
		// Any exception from leaving the channel is printed and ignored, so onDestroy still goes
		// on to destroy the engine.
		if (rtcEngine != null) {
			try {
				rtcEngine.leaveChannel();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
