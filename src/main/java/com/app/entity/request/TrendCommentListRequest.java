/*
 * Mutable paging holder for a comment list: a post id, a publisher id and a page number, with the
 * page size fixed at 30.
 */
package com.app.entity.request;

public class TrendCommentListRequest {
    private String trendsId;
    private String publishUserId;
    private int pageNum;
    private int pageSize;

    public TrendCommentListRequest(String trendsId, String publishUserId, int pageNum) {
        this.trendsId = trendsId;
        this.publishUserId = publishUserId;
        this.pageNum = pageNum;
        // pageSize is always 30 after construction and has no getter or setter, so it can only be
        // changed inside this class.
        this.pageSize = 30;
    }

    public String getTrendsId() {
        return trendsId;
    }

    public void setTrendsId(String trendsId) {
        this.trendsId = trendsId;
    }

    public String getPublishUserId() {
        return publishUserId;
    }

    public void setPublishUserId(String publishUserId) {
        this.publishUserId = publishUserId;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
