/*
 * Wraps a list of GiftDetail entries in giftDetailViews; the list is null until setGiftDetailViews
 * runs.
 */
package com.app.entity.response;

import com.app.entity.model.GiftDetail;

import java.util.List;

public class GiftDetailResponse {

    private List<GiftDetail> giftDetailViews;

    public List<GiftDetail> getGiftDetailViews() {
        return giftDetailViews;
    }

    public void setGiftDetailViews(List<GiftDetail> giftDetailViews) {
        this.giftDetailViews = giftDetailViews;
    }
}
