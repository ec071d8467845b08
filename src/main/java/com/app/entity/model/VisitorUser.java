/*
 * Read-only record of one profile visitor: user id, nickname, avatar URL and visit time, all
 * strings with getters but no setters or constructor.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 访客
 */
public class VisitorUser implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String seeMeUserId; // 访客的用户ID
    private String nickName;
    private String iconUrl;
    /**
     * Kept as a string and never parsed here, so its format is whatever was stored.
     */
    private String seeMeTime;

    public String getSeeMeUserId() {
        return seeMeUserId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSeeMeTime() {
        return seeMeTime;
    }
}
