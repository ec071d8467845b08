/*
 * Serializable record that pairs a fan's profile with the time the link was added, with no checks
 * on either field.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 粉丝用户
 */
public class FansUser implements Serializable {
    /**
     * This value is also used in other model classes, which is fine because each class is checked
     * on its own.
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
}
