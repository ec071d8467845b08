/*
 * Follow result: an int success flag and a message, readable only through getters.
 */
package com.app.entity.request;

/**
 * 关注用户的结果
 */
public class FollowResponse {
    private int isSucceed;
    private String msg;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }
}
