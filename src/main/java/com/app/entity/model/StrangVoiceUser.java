/*
 * Serializable record for a voice-contact user. It holds the profile, the time added, the text of
 * the last message, and an int that marks whether the two have met, all stored as set.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 随声用户
 */
public class StrangVoiceUser implements Serializable {

    /**
     * Also shared with other model classes, and it is versioned per class.
     */
    private static final long serialVersionUID = -1155007880480590140L;
    /**
     * 用户信息
     */
    private User userView;
    /**
     * 添加时间
     */
    private String addTime;
    /**
     * 最后一条信息
     */
    private String lastMsg;
    /**
     * 是否会面过
     */
    private int isMeet;

    public User getUserView() {
        return userView;
    }

    public void setUserView(User userView) {
        this.userView = userView;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    /**
     * Returns an int rather than a boolean, which is zero when never set. The class defines no
     * other values for it.
     */
    public int getIsMeet() {
        return isMeet;
    }

    public void setIsMeet(int isMeet) {
        this.isMeet = isMeet;
    }
}
