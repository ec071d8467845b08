/*
 * Carries the phone number the SMS code is sent to.
 */
package com.app.entity.request;

/**
 * 获取短信验证码
 */
public class SmsCodeGetRequest {
    private String mobile;

    public SmsCodeGetRequest(String mobile) {
        this.mobile = mobile;
    }
}
