/*
 * Carries one user id to follow, set once at construction.
 */
package com.app.entity.request;

/**
 * 关注用户
 */
public class FollowRequest {
    private String followUserId;

    public FollowRequest(String followUserId) {
        this.followUserId = followUserId;
    }
}
