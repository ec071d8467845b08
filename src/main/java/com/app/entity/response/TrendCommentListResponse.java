/*
 * Wraps a list of TrendsComment entries; the list is null until setTrendsCommentList runs, and the
 * getter returns that same list rather than a copy.
 */
package com.app.entity.response;

import com.app.entity.model.TrendsComment;

import java.util.List;

public class TrendCommentListResponse {

    private List<TrendsComment> trendsCommentList;

    public List<TrendsComment> getTrendsCommentList() {
        return trendsCommentList;
    }

    public void setTrendsCommentList(List<TrendsComment> trendsCommentList) {
        this.trendsCommentList = trendsCommentList;
    }
}
