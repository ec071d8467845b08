/*
 * Lower and upper ages of the allowed video-chat range, set once in the constructor in that order.
 */
package com.app.entity.request;

/**
 * 设置允许视频聊天的年龄段
 */
public class ChatPowerVideoAgeRequest {
    private int videoAgeStart;
    private int videoAgeEnd;

    public ChatPowerVideoAgeRequest(int videoAgeStart, int videoAgeEnd) {
        this.videoAgeStart = videoAgeStart;
        this.videoAgeEnd = videoAgeEnd;
    }
}
