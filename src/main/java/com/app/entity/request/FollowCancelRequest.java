/*
 * Carries one user id to unfollow, set once at construction.
 */
package com.app.entity.request;

/**
 * 取消关注
 */
public class FollowCancelRequest {
    private String followUserId;

    public FollowCancelRequest(String followUserId) {
        this.followUserId = followUserId;
    }
}
