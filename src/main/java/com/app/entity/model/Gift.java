/*
 * Describes one gift by id, name, picture URL and cost; it offers getters only, so a cost that was
 * never filled reads as 0.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 礼物
 */
public class Gift implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String id;
    private String giftName;
    private String imageUrl;
    private int cost; // 单价（钻石）

    public String getId() {
        return id;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCost() {
        return cost;
    }
}
