/*
 * Avatar upload result: success flag, message and the new avatar URL.
 */
package com.app.entity.response;

/**
 * 上传头像的结果
 */
public class UploadHeadResponse {
    private int isSucceed;
    private String msg;
    private String iconUrl;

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
