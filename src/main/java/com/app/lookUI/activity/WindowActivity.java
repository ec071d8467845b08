/*
 * Pop-up activity for a pushed message that wakes the screen and shows over the lock screen,
 * filling its text from the "text" and "content" extras. While it is open, a broadcast with action
 * "com.beyond.windowInfo" replaces the text with that broadcast's extras. Each onResume forces the
 * ringer to normal, sets the system stream to half its maximum, plays the default notification
 * sound and schedules a restore of the earlier mode and volume 4 seconds later. onDestroy runs any
 * pending restore at once. Tapping the body opens WelcomeActivity; the close label only finishes.
 */
package com.app.lookUI.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.lookUI.LookBaseActivity;
import com.base.util.text.StringUtils;

public class WindowActivity extends LookBaseActivity
{
	private LinearLayout ll_window_body;
	private TextView tv_window_app_name;
	private TextView tv_window_name;
	private TextView tv_window_content;
	private TextView tv_window_close;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Lets the window appear above the keyguard, wake the screen and keep it on while shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(AppResources.LayoutRes.window_activity);
		initView();

		IntentFilter intentFilter = new IntentFilter();// 定义一个IntentFilter过
		intentFilter.addAction("com.beyond.windowInfo");
		// RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts from within
		// this app; older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, intentFilter);// 注册广播接收器
		}
	}

	private void initView()
	{
		String titleName = getIntent().getStringExtra("text");
		String titleContent = getIntent().getStringExtra("content");
		String name = LookApplication.getInstance().getAppLabel();
		ll_window_body = (LinearLayout) findViewById(AppResources.IdRes.ll_window_body);
		tv_window_app_name = (TextView) findViewById(AppResources.IdRes.tv_window_app_name);
		tv_window_name = (TextView) findViewById(AppResources.IdRes.tv_window_name);
		tv_window_content = (TextView) findViewById(AppResources.IdRes.tv_window_content);
		tv_window_close = (TextView) findViewById(AppResources.IdRes.tv_window_close);

		// An empty app label or empty extras leave the layout's default text in place.
		if (!StringUtils.isEmpty(name))
		{
			tv_window_app_name.setText(name + "消息");
		}

		if (!StringUtils.isEmpty(titleName))
		{
			tv_window_name.setText(titleName);
		}

		if (!StringUtils.isEmpty(titleContent))
		{
			tv_window_content.setText(titleContent);
		}

		ll_window_body.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(WindowActivity.this, WelcomeActivity.class);
				// Marks the launch as coming from a pushed message; WelcomeActivity forwards its
				// extras to MainActivity when it opens it.
				intent.putExtra("from", "pushNewMessage");
				startActivity(intent);
				finish();
			}
		});

		tv_window_close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}

	@Override
	public void onResume()
	{
		super.onResume();
		setVolume();
	}

	/**
	 * System-stream volume saved before it is raised; mRunnable restores it.
	 */
	private int current;

	private void setVolume()
	{
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// A restore still pending from an earlier resume is run now. This way the mode and volume
		// captured below are the user's own, not the raised values.
		if (mHandler != null && mRunnable != null)
		{
			mHandler.removeCallbacks(mRunnable);
			mRunnable.run();
		}
		final int mode = audioManager.getRingerMode();
		switch (mode)
		{
			case AudioManager.RINGER_MODE_SILENT:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				break;
		}

		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM); // 获取系统最大音量
		current = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM); // 获取当前值
		// Example: with a maximum of 7, integer division sets the volume to 3.
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) / 2,
				AudioManager.FLAG_PLAY_SOUND);

		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(this, notification);
		if (r != null)
		{
			r.play();
		}

		if (mHandler == null)
		{
			mHandler = new Handler();
		}
		// Restore the previous ringer mode and volume after the notification sound
		mRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// mode and current are the values captured before the change. After restoring,
				// current is read again and mRunnable is cleared, so setVolume and onDestroy see
				// no pending restore.
				audioManager.setRingerMode(mode);
				audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, current, AudioManager.FLAG_PLAY_SOUND);
				current = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM); // 获取当前值
				mRunnable = null;
			}
		};

		mHandler.postDelayed(mRunnable, 4000);
	}

	private Handler mHandler;
	private Runnable mRunnable;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mHandler != null)
		{
			if (mRunnable != null)
			{
				mHandler.removeCallbacks(mRunnable);
				// A pending restore runs at once, so closing the pop-up early still puts the
				// ringer mode and volume back.
				mRunnable.run();
				mRunnable = null;
			}
			mHandler = null;
		}
		if (mReceiver != null)
		{
			try
			{
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered; the catch swallows it.
				unregisterReceiver(mReceiver);
			} catch (Exception e)
			{

			}
			mReceiver = null;
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Only fields whose extras are non-empty are updated; the rest keep their current
			// text.
			if ("com.beyond.windowInfo".equals(intent.getAction()))
			{
				String tName = intent.getStringExtra("text");
				String tContent = intent.getStringExtra("content");
				if (!StringUtils.isEmpty(tName))
				{
					tv_window_name.setText(tName);
				}

				if (!StringUtils.isEmpty(tContent))
				{
					tv_window_content.setText(tContent);
				}
			}
		}
	};
}
