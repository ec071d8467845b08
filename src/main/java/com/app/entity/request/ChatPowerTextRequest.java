/*
 * Mutable pair of int codes, a message type and a permission value, set by the constructor and
 * changeable through setters.
 */
package com.app.entity.request;

public class ChatPowerTextRequest {
    private int textType;  //消息类型
    private int authStatus; //对应的权限

    /**
     * No range check: any int, zero or negative, is kept as given.
     */
    public ChatPowerTextRequest(int textType, int authStatus) {
        this.textType = textType;
        this.authStatus = authStatus;
    }

    public int getTextType() {
        return textType;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }
}
