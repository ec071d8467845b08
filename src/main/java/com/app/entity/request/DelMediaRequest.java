/*
 * Carries a single media id, set at construction and never changed here.
 */
package com.app.entity.request;

/**
 * 删除相册中的图片或视频
 */
public class DelMediaRequest {
    private String mediaId;

    public DelMediaRequest(String mediaId) {
        this.mediaId = mediaId;
    }
}
