/*
 * Album upload result: success flag and the MediaView of the stored item, with no message field.
 */
package com.app.entity.response;

import com.app.entity.model.MediaView;

/**
 * 上传相册图片或视频的结果
 */
public class UploadAlbumResponse {
    private int isSucceed;
    private MediaView albumMedia;

    public int getIsSucceed() {
        return isSucceed;
    }

    public MediaView getAlbumMedia() {
        return albumMedia;
    }
}
