/*
 * Serializable set of call settings that the voice call screen reads back from an Intent extra.
 * The constructor fills every field, and only the duration can change later, when the call screen
 * is granted more talk time.
 */
package com.ralnelor;

import com.app.entity.model.User;

import java.io.Serializable;

public class VideoConfig implements Serializable {
	private String channelId;// 频道号
	private int duration;// 倒计时,秒为单位
	private int chargeSeconds;
	private User user;
	private int type;
	private int mode;

	public VideoConfig(String channelId, int duration, int chargeSeconds,
			User user, int type, int mode) {
		super();
		this.channelId = channelId;
		this.duration = duration;
		this.chargeSeconds = chargeSeconds;
		this.user = user;
		this.type = type;
		this.mode = mode;
	}

	public String getChannelId() {
		return channelId;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Returns the chargeSeconds value. The call screen uses it as the number of seconds to ring
	 * before giving up.
	 */
	public int getRingSeconds() {
		return chargeSeconds;
	}

	public User getUser() {
		return user;
	}

	public int getMode() {
		return mode;
	}
}
