/*
 * Wraps a list of GiftReceive entries held in giftBoxViews, which stays null until its setter is
 * called.
 */
package com.app.entity.response;

import com.app.entity.model.GiftReceive;

import java.util.List;

public class GiftReceiveListResponse {

    private List<GiftReceive> giftBoxViews;

    public List<GiftReceive> getGiftBoxViews() {
        return giftBoxViews;
    }

    public void setGiftBoxViews(List<GiftReceive> giftBoxViews) {
        this.giftBoxViews = giftBoxViews;
    }
}
