/*
 * Page number and page size for one blacklist page, fixed at construction with no getters.
 */
package com.app.entity.request;

/**
 * 黑名单列表
 */
public class BlacklistRequest {
    private int pageNum;
    private int pageSize;

    public BlacklistRequest(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
