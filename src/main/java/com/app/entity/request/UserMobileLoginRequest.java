/*
 * Phone number, SMS code and LocationInfo for a code login; unlike LoginMobileRequest it sends a
 * code instead of an account and password.
 */
package com.app.entity.request;

import com.app.entity.model.LocationInfo;

/**
 * 手机号与短信验证码登录
 */
public class UserMobileLoginRequest {
    private String mobile;
    private String code;
    private LocationInfo locationInfo;

    public UserMobileLoginRequest(String mobile, String code, LocationInfo locationInfo) {
        this.mobile = mobile;
        this.code = code;
        this.locationInfo = locationInfo;
    }
}
