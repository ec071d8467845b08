/*
 * Result of throwing a voice bottle: success flag, message and an int error type.
 */
package com.app.entity.response;

/**
 * 扔漂流瓶语音的结果
 */
public class DriftSendVoiceResponse {
    private int isSucceed;
    private String msg;
    private int errType;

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
