/*
 * Event carrying the Trend whose comment count changed, as the same object reference that was
 * passed in.
 */
package com.app.event;

import com.app.entity.model.Trend;

/**
 * 动态评论数已变
 */
public class UpdateTrendCommentCountEvent {
    private Trend trend;

    public UpdateTrendCommentCountEvent(Trend trend) {
        this.trend = trend;
    }

    public Trend getTrend() {
        return trend;
    }
}
