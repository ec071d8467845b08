/*
 * Mutable pair of int codes, a chat type and a permission value, set by the constructor and
 * changeable through setters.
 */
package com.app.entity.request;

public class ChatPowerVideoRequest {
    private int videoType;  //聊天类型
    private int authStatus; //对应的权限

    /**
     * No range check: any int, zero or negative, is kept as given.
     */
    public ChatPowerVideoRequest(int videoType, int authStatus) {
        this.videoType = videoType;
        this.authStatus = authStatus;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }
}
