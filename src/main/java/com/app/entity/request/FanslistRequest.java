/*
 * Page number and size for one fans page, set once in the constructor.
 */
package com.app.entity.request;

/**
 * 粉丝列表
 */
public class FanslistRequest {
    private int pageNum;
    private int pageSize;

    public FanslistRequest(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
