/*
 * Carries a channel id string plus four ints: respCode, canTalkTime, timeout and errorType. Each
 * is set independently through its own setter; the ints read 0 and the channel id reads null until
 * set.
 */
package com.app.entity.response;

public class VideoChatLaunchResponse {

    private String channelId;
    /**
     * respCode and errorType are separate ints, and nothing here keeps them consistent with each
     * other.
     */
    private int respCode;
    private int canTalkTime;
    private int timeout;
    private int errorType;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getRespCode() {
        return respCode;
    }

    public void setRespCode(int respCode) {
        this.respCode = respCode;
    }

    public int getCanTalkTime() {
        return canTalkTime;
    }

    public void setCanTalkTime(int canTalkTime) {
        this.canTalkTime = canTalkTime;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

}
