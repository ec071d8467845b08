/*
 * Carries one search keyword string, set once in the constructor.
 */
package com.app.entity.request;

/**
 * 搜索用户
 */
public class SearchUserRequest {
    private String keyword;

    public SearchUserRequest(String keyword) {
        this.keyword = keyword;
    }
}
