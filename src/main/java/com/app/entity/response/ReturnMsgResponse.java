/*
 * Common result shape: an int success flag and a message.
 */
package com.app.entity.response;

/**
 * 通用的结果：是否成功与提示
 */
public class ReturnMsgResponse {
    private int isSucceed;
    private String msg;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }
}
