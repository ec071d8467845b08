/*
 * Balance lookup result: success flag, message and the current diamond count as an int.
 */
package com.app.entity.response;

/**
 * 钻石余额
 */
public class DiamondBalanceResponse {
    private int isSucceed;
    private String msg;
    private int diamondCount;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public int getDiamondCount() {
        return diamondCount;
    }
}
