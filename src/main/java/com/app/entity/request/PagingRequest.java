/*
 * Generic page number and page size pair, fixed at construction, with no getters.
 */
package com.app.entity.request;

/**
 * 分页请求
 */
public class PagingRequest {
    private int pageNum;
    private int pageSize;

    public PagingRequest(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
