/*
 * Carries one pushed chat message, the sender and the text, read through two getters; no
 * constructor or setter here fills either field.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 聊天消息推送（PayLoadMsg 中文字聊天的一份，视频聊天见 VideoChatPushMsg）
 */
public class ChatPushMsg implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    /**
     * 发送用户
     */
    private User sendUser;
    /**
     * 消息内容
     */
    private String content;

    public User getSendUser() {
        return sendUser;
    }

    public String getContent() {
        return content;
    }
}
