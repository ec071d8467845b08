/*
 * Holds a picture's full-size and thumbnail URLs; both have setters, but only imageUrl has a
 * getter in this class.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 聊天图片
 */
public class Image implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String imageUrl;
    private String thumbnailUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
