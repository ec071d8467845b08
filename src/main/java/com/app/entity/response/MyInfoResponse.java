/*
 * Wraps the current user's own User profile.
 */
package com.app.entity.response;

import com.app.entity.model.User;

/**
 * 我的资料
 */
public class MyInfoResponse {
    private User user;

    public User getUser() {
        return user;
    }
}
