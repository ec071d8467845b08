/*
 * Page number and size for one message-box page, set once in the constructor.
 */
package com.app.entity.request;

/**
 * 消息盒子列表
 */
public class GetMsgBoxListRequest {
    private int pageNum;
    private int pageSize;

    public GetMsgBoxListRequest(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
