/*
 * Carries the id of the user whose profile is requested.
 */
package com.app.entity.request;

/**
 * 用户资料
 */
public class UserInfoRequest {
    private String userId;

    public UserInfoRequest(String userId) {
        this.userId = userId;
    }
}
