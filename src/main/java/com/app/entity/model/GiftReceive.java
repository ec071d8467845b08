/*
 * Read-only row of received gifts from one sender: the sender's id, nickname and icon, how many
 * gifts came, and when they were added, kept as text.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 收到的礼物（礼物盒中按送礼用户汇总的一行）
 */
public class GiftReceive implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String userId; // 送礼用户ID
    private String nickname;
    private String icon; // 送礼用户头像
    /**
     * A count that was never filled reads as 0.
     */
    private int giftCount;
    private String addTime;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public String getAddTime() {
        return addTime;
    }
}
