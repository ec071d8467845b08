/*
 * Phone number, SMS code and new password for a reset, in that constructor order.
 */
package com.app.entity.request;

/**
 * 用短信验证码重设密码
 */
public class ResetPwdRequest {
    private String mobile;
    private String code;
    private String password;

    public ResetPwdRequest(String mobile, String code, String password) {
        this.mobile = mobile;
        this.code = code;
        this.password = password;
    }
}
