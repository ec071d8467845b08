/*
 * Set once in the constructor with no setters; only orderId and errorCode can be read through
 * getters.
 */
package com.app.entity.request;

public class PayAnalisisRequest {
    private int type;//支付方式
    private String orderId;
    private int errorCode;

    public PayAnalisisRequest(int type, String orderId, int errorCode) {
        this.type = type;
        this.orderId = orderId;
        this.errorCode = errorCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
