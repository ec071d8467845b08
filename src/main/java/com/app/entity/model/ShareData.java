/*
 * Read-only bundle of what to share (title, text, link and image) plus two int totals; there are
 * no setters, and totals that were never filled read as 0.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 分享内容与分享收益
 */
public class ShareData implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String title;
    private String text;
    private String url;
    private String image; // 图片地址
    private int friendCount; // 已邀请好友数
    private int totalAmount; // 分享总收益

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public int getTotalAmount() {
        return totalAmount;
    }
}
