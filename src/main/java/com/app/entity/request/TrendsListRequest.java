/*
 * Page request for trends, optionally with a location and a list type; both constructors fix every
 * value they take.
 */
package com.app.entity.request;

import com.app.entity.model.LocationInfo;

/**
 * 动态列表
 */
public class TrendsListRequest {
    private int pageNum;
    private int pageSize;
    private LocationInfo locationInfo;
    private int type; // 0 全部，1 热门，2 关注

    /**
     * Leaves locationInfo null and type at its default 0, which selects all trends.
     */
    public TrendsListRequest(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    public TrendsListRequest(int pageNum, int pageSize, LocationInfo locationInfo, int type) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.locationInfo = locationInfo;
        this.type = type;
    }
}
