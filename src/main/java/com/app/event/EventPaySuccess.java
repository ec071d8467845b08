/*
 * Event carrying which payment method succeeded as an int.
 */
package com.app.event;

/**
 * 支付成功
 */
public class EventPaySuccess {
    private int payType; // 1 微信，2 支付宝

    public EventPaySuccess(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }
}
