/*
 * Accepts a call: channel id and caller id identify the invitation, while type and payType are
 * ints passed through unchanged.
 */
package com.app.entity.request;

/**
 * 接受视频/语音聊天
 */
public class VideoChatAcceptRequest {
    private String channelId;
    private String sendUserId; // 发起方ID
    private int type;
    private int payType;

    public VideoChatAcceptRequest(String channelId, String sendUserId, int type, int payType) {
        this.channelId = channelId;
        this.sendUserId = sendUserId;
        this.type = type;
        this.payType = payType;
    }
}
