/*
 * Profile lookup result: the User plus an errorType that flags the phone-binding requirement, with
 * no message field.
 */
package com.app.entity.response;

import com.app.entity.model.User;

/**
 * 用户资料
 */
public class UserInfoResponse {
    private int errorType; // -1 须绑定手机
    private User user;

    public int getErrorType() {
        return errorType;
    }

    public User getUser() {
        return user;
    }
}
