/*
 * Starts a call to one receiver; type picks video or voice, while source and receiveType are ints
 * stored as given.
 */
package com.app.entity.request;

/**
 * 发起视频/语音聊天
 */
public class VideoChatLaunchRequest {
    private String receiUserId;
    private int type; // 1 视频，2 语音
    private int source;
    private int receiveType;

    public VideoChatLaunchRequest(String receiUserId, int type, int source, int receiveType) {
        this.receiUserId = receiUserId;
        this.type = type;
        this.source = source;
        this.receiveType = receiveType;
    }
}
