/*
 * Pairs the list of gifts with the current diamond balance, both exposed through getters only.
 */
package com.app.entity.response;

import com.app.entity.model.Gift;

import java.util.List;

/**
 * 礼物列表与钻石余额
 */
public class GetGiftsResponse {
    private int diamondCount;
    private List<Gift> list;

    public int getDiamondCount() {
        return diamondCount;
    }

    public List<Gift> getList() {
        return list;
    }
}
