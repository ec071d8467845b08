/*
 * Mutable holder of a post id and its publisher id, the same pair the comment requests carry,
 * stored unchecked.
 */
package com.app.entity.request;

public class TrendPraiseRequest {
    private String trendsId;
    private String publishUserId;

    /**
     * Both arguments are Strings, so passing them in reverse order still compiles.
     */
    public TrendPraiseRequest(String trendsId, String publishUserId) {
        this.trendsId = trendsId;
        this.publishUserId = publishUserId;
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
}
