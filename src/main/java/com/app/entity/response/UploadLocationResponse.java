/*
 * Location upload result holding only an int success flag.
 */
package com.app.entity.response;

/**
 * 上传定位的结果
 */
public class UploadLocationResponse {
    private int isSucceed;

    public int getIsSucceed() {
        return isSucceed;
    }
}
