/*
 * Phone number and SMS code for binding, set once in the constructor, with no getters.
 */
package com.app.entity.request;

/**
 * 绑定手机号
 */
public class BindMobileRequest {
    private String mobile;
    private String smsCode; // 短信验证码

    public BindMobileRequest(String mobile, String smsCode) {
        this.mobile = mobile;
        this.smsCode = smsCode;
    }
}
