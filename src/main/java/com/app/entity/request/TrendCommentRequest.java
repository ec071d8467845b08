/*
 * Mutable holder of three strings, a post id, its publisher id and the comment text, all stored by
 * the constructor and setters without trimming, length or null checks.
 */
package com.app.entity.request;

public class TrendCommentRequest {
    private String trendsId;
    private String publishUserId;
    private String comment;

    /**
     * Argument order is trendsId, publishUserId, comment; all three are Strings, so a swap
     * compiles silently.
     */
    public TrendCommentRequest(String trendsId, String publishUserId, String comment) {
        this.trendsId = trendsId;
        this.publishUserId = publishUserId;
        this.comment = comment;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
