/*
 * Serializable record that pairs a blocked user's profile with the time they were added, both
 * stored exactly as set.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 黑名单用户
 */
public class BlacklistUser implements Serializable {

    /**
     * Same value as several other model classes; each class is versioned on its own, so the match
     * causes no clash.
     */
    private static final long serialVersionUID = -1155007880480590140L;
    /**
     * 用户信息
     */
    private User blackUserView;
    /**
     * 添加时间
     */
    private String addTime;


    public User getBlackUserView() {
        return blackUserView;
    }

    public void setBlackUserView(User blackUserView) {
        this.blackUserView = blackUserView;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
