/*
 * Result giving the remaining call time as an int next to the success flag and message.
 */
package com.app.entity.response;

/**
 * 可通话时长
 */
public class VideoCanTalkTimeResponse {
    private int isSucceed;
    private String msg;
    private int canTalkTime;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public int getCanTalkTime() {
        return canTalkTime;
    }
}
