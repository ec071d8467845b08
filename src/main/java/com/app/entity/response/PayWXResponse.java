/*
 * WeChat order result: success flag, message, payment data string and a channel type telling which
 * payment route the data is for.
 */
package com.app.entity.response;

/**
 * 微信下单的结果
 */
public class PayWXResponse {
    private int isSucceed;
    private String msg;
    private String data; // 支付数据
    private String wxChannelType; // 支付渠道（微信或网页）

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public String getWxChannelType() {
        return wxChannelType;
    }
}
