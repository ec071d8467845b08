/*
 * Alipay order result: success flag, message, the order id and the order string held in result.
 */
package com.app.entity.response;

/**
 * 支付宝下单的结果
 */
public class PayAlipayResponse {
    private int isSucceed;
    private String msg;
    private String orderId;
    private String result; // 支付宝订单串

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getResult() {
        return result;
    }
}
