/*
 * Page request for nearby users with an age range; new IndexDataRequest(1, 20, 0, 0) asks for page
 * 1 of 20 users with no age filter.
 */
package com.app.entity.request;

/**
 * 首页附近的用户（年龄段均为 0 时不筛选）
 */
public class IndexDataRequest {
    private int pageNum;
    private int pageSize;
    private int beginAge;
    private int endAge;

    public IndexDataRequest(int pageNum, int pageSize, int beginAge, int endAge) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.beginAge = beginAge;
        this.endAge = endAge;
    }
}
