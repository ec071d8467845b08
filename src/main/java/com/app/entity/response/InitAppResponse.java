/*
 * Startup result holding only an int success flag.
 */
package com.app.entity.response;

/**
 * 启动应用的结果
 */
public class InitAppResponse {
    private int isSucceed;

    public int getIsSucceed() {
        return isSucceed;
    }
}
