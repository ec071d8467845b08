/*
 * Asks for one page of gifts from a given sender: the sender's id plus page number and size, fixed
 * at construction.
 */
package com.app.entity.request;

/**
 * 一个用户所送礼物的明细
 */
public class GiftDetailRequest {
    private String sendUserId;
    private int pageNum;
    private int pageSize;

    public GiftDetailRequest(String sendUserId, int pageNum, int pageSize) {
        this.sendUserId = sendUserId;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
