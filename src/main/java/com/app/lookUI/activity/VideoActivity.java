/*
 * Plays one video full-screen. onCreate reads the "videoUrl" extra, binds the video view to its
 * media controller, shows a loading dialog and builds a VideoRequest on the application request
 * queue for that address. The success callback replaces videoUrl with the response string before
 * calling playVideo, while the error callback plays the address already held. The destroyed flag
 * makes both callbacks do nothing after onDestroy. onPause records the playback position and
 * onRestart seeks back to it and resumes.
 */
package com.app.lookUI.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VideoRequest;
import com.app.AppResources;
import com.app.common.AppUtils;
import com.app.lookUI.LookBaseActivity;
import com.app.widget.UniversalMediaController;
import com.app.widget.UniversalVideoView;
import com.base.BaseApplication;
import com.base.util.LogUtil;

public class VideoActivity extends LookBaseActivity {

	private UniversalVideoView videoview_appointment;
	private String videoUrl;
	/**
	 * Saved by onPause; while it is 0, onRestart neither seeks nor restarts playback.
	 */
	private int currentPosition;
	/**
	 * Set to null by whichever callback runs first.
	 */
	private VideoRequest videoRequest;
	/** Set in onDestroy; a late answer to the address request is then dropped. */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(AppResources.LayoutRes.video_activity_layout);
		// The local shadows the field, so the field stays null when the extra is absent or empty.
		String videoUrl = getIntent().getStringExtra("videoUrl");
		if (!TextUtils.isEmpty(videoUrl)) {
			this.videoUrl = videoUrl;
		}
		initView();	
		createVideoRequest();
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		if (videoview_appointment != null) {
			if (currentPosition != 0) {
				videoview_appointment.seekTo(currentPosition);
				videoview_appointment.start();
			}
		}
	}

	private void createVideoRequest() {
		// Dismissed by onPrepared, by onError, or by the empty-address branch of playVideo.
		showLoadingDialog("正在加载..");
		videoRequest = new VideoRequest(BaseApplication.getInstance().getRequestQueue(), videoUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (destroyed) {
					return;
				}
				videoUrl = response;
				playVideo();
				videoRequest = null;
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError baseResponseVo) {
				if (destroyed) {
					return;
				}
				// On failure the intent address is played unchanged; if there was none, playVideo
				// shows the error toast instead.
				playVideo();
				videoRequest = null;
			}
		});
	}

	private void playVideo() {
		// With an empty address the activity stays open behind the toast, unlike the player error
		// path, which finishes it.
		if (TextUtils.isEmpty(videoUrl)) {
			dismissLoadingDialog();
			AppUtils.showToast("播放错误");
		} else {
			// If the field has been cleared, the view is looked up again before using it.
			if (videoview_appointment == null) {
				LogUtil.debug("Test","videoview_appointment == null");
				initView();
			}
			videoview_appointment.requestFocus();
			videoview_appointment.setVideoPath(videoUrl);
			videoview_appointment.start();
			videoview_appointment.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					dismissLoadingDialog();					
				}
			});
			videoview_appointment.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
			videoview_appointment.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					dismissLoadingDialog();
					AppUtils.showToast("播放错误");
					// Returning true reports the error as handled, so MediaPlayer does not also
					// call the completion listener.
					VideoActivity.this.finish();
					return true;
				}
			});
		}
	}

	private void initView() {
		// Relies on setContentView having run, or findViewById returns null and setMediaController
		// throws.
		videoview_appointment = (UniversalVideoView) findViewById(AppResources.IdRes.id_videoview_appointment);
		UniversalMediaController mediaController = (UniversalMediaController) findViewById(AppResources.IdRes.id_media_controller);
		videoview_appointment.setMediaController(mediaController);
	}
		
	@Override
	public void onPause() {
		super.onPause();
		if (videoview_appointment != null) {
			currentPosition = videoview_appointment.getCurrentPosition();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (videoview_appointment != null) {
			videoview_appointment = null;
		}
	}
}
