/*
 * Strong-recommend result: an int success flag and a message.
 */
package com.app.entity.response;

/**
 * 使用强力推荐的结果
 */
public class StrongRecommendUseResponse {
    private int isSucceed;
    private String msg;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }
}
