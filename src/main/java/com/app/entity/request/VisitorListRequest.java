/*
 * Page number and size for one visitor page, set once in the constructor.
 */
package com.app.entity.request;

/**
 * 访客列表
 */
public class VisitorListRequest {
    private int pageNum;
    private int pageSize;

    public VisitorListRequest(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
