/*
 * Serializable envelope for a custom chat push. It holds an int push type, the receiving user id,
 * and one chat message and one video message, all set through the constructor and changeable
 * afterward.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 聊天推送自定义消息
 */
public class PayLoadMsg implements Serializable {

	private static final long serialVersionUID = -1155007880480590140L;

	/**
	 * The int push type; this class does not check it against which message fields are filled.
	 */
	private int appPushType;

	private ChatPushMsg msg;
	private VideoChatPushMsg videoMsg;
	private String receiveUserId;

	/**
	 * The argument order is type, receiver, chat message, then video message, which differs from
	 * the field order. Neither message is checked, so a null is stored exactly as passed.
	 */
	public PayLoadMsg(int appPushType, String receiveUserId, ChatPushMsg msg, VideoChatPushMsg videoMsg) {
		this.appPushType = appPushType;
		this.receiveUserId = receiveUserId;
		this.msg = msg;
		this.videoMsg = videoMsg;
	}

	public int getAppPushType() {
		return appPushType;
	}

	public void setAppPushType(int appPushType) {
		this.appPushType = appPushType;
	}

	public ChatPushMsg getMsg() {
		return msg;
	}

	public void setMsg(ChatPushMsg msg) {
		this.msg = msg;
	}

	public VideoChatPushMsg getVideoMsg() {
		return videoMsg;
	}

	public void setVideoMsg(VideoChatPushMsg videoMsg) {
		this.videoMsg = videoMsg;
	}

	public String getReceiveUserId() {
		return receiveUserId;
	}

	public void setReceiveUserId(String receiveUserId) {
		this.receiveUserId = receiveUserId;
	}

}
