/*
 * Event carrying one int, named payType, exposed through getPayType.
 */
package com.app.event;

/**
 * 首页视频加载下一页
 */
public class EventVideoLoadMore {
    private int payType;

    public EventVideoLoadMore(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }
}
