/*
 * Result of fishing a voice bottle; errorType chooses how the caller reacts, and driftVoice
 * carries the voice only in the errorType 1 case, with isMeet as an extra int flag.
 */
package com.app.entity.response;

import com.app.entity.model.DriftVoice;

/**
 * 捞漂流瓶语音的结果
 */
public class DriftGetVoiceResponse {
    private int errorType; // 1 捞到语音，2 至 4 只提示 msg，-1 须绑定手机
    private String msg;
    private int isMeet;
    private DriftVoice driftVoice;

    public int getErrorType() {
        return errorType;
    }

    public String getMsg() {
        return msg;
    }

    public int getIsMeet() {
        return isMeet;
    }

    public DriftVoice getDriftVoice() {
        return driftVoice;
    }
}
