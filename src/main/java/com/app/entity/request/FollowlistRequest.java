/*
 * Page number and size for one page of followed users, set in the constructor.
 */
package com.app.entity.request;

/**
 * 关注列表
 */
public class FollowlistRequest {
    private int pageNum;
    private int pageSize;

    public FollowlistRequest(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
