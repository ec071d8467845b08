/*
 * Carries the phone number that the reset code is sent to.
 */
package com.app.entity.request;

/**
 * 获取找回密码的短信验证码
 */
public class ResetPwdCodeRequest {
    private String mobile;

    public ResetPwdCodeRequest(String mobile) {
        this.mobile = mobile;
    }
}
