/*
 * Voice message result: success flag, message, and errType flagging a membership requirement.
 */
package com.app.entity.response;

/**
 * 发送语音消息的结果
 */
public class SendVoiceMsgResponse {
    private int isSucceed;
    private String msg;
    private int errType; // 1 须开通会员

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public int getErrType() {
        return errType;
    }
}
