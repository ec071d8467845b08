/*
 * Unfollow result: an int success flag and a message, readable only through getters.
 */
package com.app.entity.request;

/**
 * 取消关注的结果
 */
public class FollowCancelResponse {
    private int isSucceed;
    private String msg;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }
}
