/*
 * Wraps the single User found by a search.
 */
package com.app.entity.response;

import com.app.entity.model.User;

/**
 * 搜索到的用户
 */
public class SearchUserResponse {
    private User user;

    public User getUser() {
        return user;
    }
}
