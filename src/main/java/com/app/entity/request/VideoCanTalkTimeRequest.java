/*
 * Mutable holder pairing a channel id string with an int talk time, stored unchecked by the
 * constructor and setters.
 */
package com.app.entity.request;

public class VideoCanTalkTimeRequest {
    private String channelId;
    private int talkTime;

    /**
     * talkTime has no range check here; zero or negative values are kept.
     */
    public VideoCanTalkTimeRequest(String channelId, int talkTime) {
        this.channelId = channelId;
        this.talkTime = talkTime;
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
}
