/*
 * Carries the login authorization code, set once at construction.
 */
package com.app.entity.request;

/**
 * 微信登录
 */
public class WxLoginRequest {
    private String code; // 微信授权码

    public WxLoginRequest(String code) {
        this.code = code;
    }
}
