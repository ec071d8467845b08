/*
 * Serializable video-call push message. It holds a channel id, the allowed talk time, the sending
 * user, and several int codes for type, timeout, permission, push type and pay type. The
 * constructor fills seven of the eight fields and leaves payType at zero until setPayType is
 * called.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 视频消息推送
 */
public class VideoChatPushMsg implements Serializable {

	/**
	 * The same value as other model classes, which is harmless across distinct classes.
	 */
	private static final long serialVersionUID = -1155007880480590140L;
	/**
	 * 频道ID
	 */
	private String channelId;
	/**
	 * 可通话时长
	 */
	private int canTalkTime;
	/**
	 * 发送用户
	 */
	private User sendUser;
	/**
	 * 消息类型
	 */
	private int type;
	/**
	 * 是否超时
	 */
	private int timeout;
	/**
	 * 是否允许拨打
	 */
	private int isAllow;
	/**
	 * 推送类型
	 */
	private int pushType;
	/**
	 * 支付类型
	 */
	private int payType;

	/**
	 * Sets every field except payType, which stays zero. The seven arguments follow the field
	 * order, and none of them are checked, so a null channelId or sendUser is stored as given.
	 */
	public VideoChatPushMsg(String channelId, int canTalkTime, User sendUser, int type, int timeout, int isAllow, int pushType) {
		this.channelId = channelId;
		this.canTalkTime = canTalkTime;
		this.sendUser = sendUser;
		this.type = type;
		this.timeout = timeout;
		this.isAllow = isAllow;
		this.pushType = pushType;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public int getCanTalkTime() {
		return canTalkTime;
	}

	public void setCanTalkTime(int canTalkTime) {
		this.canTalkTime = canTalkTime;
	}

	public User getSendUser() {
		return sendUser;
	}

	public void setSendUser(User sendUser) {
		this.sendUser = sendUser;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getIsAllow() {
		return isAllow;
	}

	public void setIsAllow(int isAllow) {
		this.isAllow = isAllow;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public int getPayType() {
		return payType;
	}

	/**
	 * This is the only way to give payType a value other than zero, because the constructor does
	 * not take it.
	 */
	public void setPayType(int payType) {
		this.payType = payType;
	}
}
