/*
 * Result of sending a gift; errType separates running out of diamonds from the phone-binding case,
 * and content holds the gift message text.
 */
package com.app.entity.response;

/**
 * 送礼物的结果
 */
public class SendGiftResponse {
    private int isSucceed;
    private String msg;
    private int errType; // 1 钻石不足，-1 须绑定手机
    private String content; // 礼物消息的文字

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public int getErrType() {
        return errType;
    }

    public String getContent() {
        return content;
    }
}
