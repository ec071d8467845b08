/*
 * One picture or video item, told apart by type; the two-argument constructor sets only type and
 * image URL, leaving media id and video URL null and the int flags at 0.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 相册/动态中的图片或视频
 */
public class MediaView implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String mediaId;
    private int type; // 0 图片，1 视频
    private String imageUrl;
    private String videoUrl;
    private int isIcon; // 是否为头像
    /**
     * The only field besides the constructor's two that has a setter, so a fallback image resource
     * can be given after the item is built.
     */
    private int imageDefault; // 没有图片时显示的默认图资源

    public MediaView() {
    }

    public MediaView(int type, String imageUrl) {
        this.type = type;
        this.imageUrl = imageUrl;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getIsIcon() {
        return isIcon;
    }

    public int getImageDefault() {
        return imageDefault;
    }

    public void setImageDefault(int imageDefault) {
        this.imageDefault = imageDefault;
    }
}
