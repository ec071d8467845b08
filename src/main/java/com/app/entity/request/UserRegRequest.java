/*
 * Birthday string, sex as an int and a location for one-tap registration, all set once in the
 * constructor.
 */
package com.app.entity.request;

import com.app.entity.model.LocationInfo;

/**
 * 一键注册
 */
public class UserRegRequest {
    private String birthday;
    private int sex;
    private LocationInfo locationInfo;

    public UserRegRequest(String birthday, int sex, LocationInfo locationInfo) {
        this.birthday = birthday;
        this.sex = sex;
        this.locationInfo = locationInfo;
    }
}
