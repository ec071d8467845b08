/*
 * Declines a call, naming both the channel and the caller so the matching invitation is refused.
 */
package com.app.entity.request;

/**
 * 拒绝视频/语音聊天
 */
public class VideoChatRefuseRequest {
    private String channelId;
    private String sendUserId; // 发起方ID

    public VideoChatRefuseRequest(String channelId, String sendUserId) {
        this.channelId = channelId;
        this.sendUserId = sendUserId;
    }
}
