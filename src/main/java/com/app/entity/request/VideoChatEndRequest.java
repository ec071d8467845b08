/*
 * Mutable holder for ending a video channel: a channel id, an int talk time and an int end-type
 * code.
 */
package com.app.entity.request;

public class VideoChatEndRequest {
    private String channelId;
    private int talkTime;
    private int endType;

    /**
     * talkTime and endType are both ints, so passing them in the wrong order compiles; neither is
     * range-checked.
     */
    public VideoChatEndRequest(String channelId, int talkTime,int endType) {
        this.channelId = channelId;
        this.talkTime = talkTime;
        this.endType = endType;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getTalkTime() {
        return talkTime;
    }

    public void setTalkTime(int talkTime) {
        this.talkTime = talkTime;
    }

    public int getEndType() {
        return endType;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }
}
