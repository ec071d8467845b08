/*
 * Target uid, message text and the source the chat was started from, all fixed at construction.
 */
package com.app.entity.request;

/**
 * 发送文字消息
 */
public class SendMsgRequest {
    private String uid; // 会话对象uid
    private String msg;
    private String sendMsgSource; // 发起聊天的来源

    public SendMsgRequest(String uid, String msg, String sendMsgSource) {
        this.uid = uid;
        this.msg = msg;
        this.sendMsgSource = sendMsgSource;
    }
}
