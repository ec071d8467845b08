/*
 * Account, password and a LocationInfo for a password login, all set in the constructor; the class
 * has no setters, so the location must be known when the request is built.
 */
package com.app.entity.request;

import com.app.entity.model.LocationInfo;

/**
 * 账号密码登录
 */
public class LoginMobileRequest {
    private String account;
    private String password;
    private LocationInfo locationInfo;

    public LoginMobileRequest(String account, String password, LocationInfo locationInfo) {
        this.account = account;
        this.password = password;
        this.locationInfo = locationInfo;
    }
}
