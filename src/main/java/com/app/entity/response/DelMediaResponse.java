/*
 * Result of deleting album media: success flag and message, plus an avatar URL that only matters
 * when the avatar itself was deleted.
 */
package com.app.entity.response;

/**
 * 删除相册媒体的结果
 */
public class DelMediaResponse {
    private int isSucceed;
    private String msg;
    private String iconUrl; // 删除后的头像地址（删掉的是头像时）

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
