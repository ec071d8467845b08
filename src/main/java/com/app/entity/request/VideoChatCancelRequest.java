/*
 * Mutable holder for a cancel event: a channel id, an int cancel-type code and receiUserId, stored
 * unchecked.
 */
package com.app.entity.request;

public class VideoChatCancelRequest {
    private String channelId;
    private int cancelType;
    private String receiUserId;

    /**
     * Order is channelId, cancelType, receiUserId. Swapping the two Strings compiles without
     * error, and cancelType takes any int.
     */
    public VideoChatCancelRequest(String channelId, int cancelType,String receiUserId) {
        this.channelId = channelId;
        this.cancelType = cancelType;
        this.receiUserId = receiUserId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getCancelType() {
        return cancelType;
    }

    public void setCancelType(int cancelType) {
        this.cancelType = cancelType;
    }

    public String getReceiUserId() {
        return receiUserId;
    }

    public void setReceiUserId(String receiUserId) {
        this.receiUserId = receiUserId;
    }
}
