/*
 * Read-only holder of a voice clip: the sending user, the clip URL and its length, with getters
 * only and no setter or constructor to fill them.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 漂流瓶语音
 */
public class DriftVoice implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private User userView;
    private String voiceUrl;
    private int voiceTime; // 语音时长（秒）

    public User getUserView() {
        return userView;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public int getVoiceTime() {
        return voiceTime;
    }
}
