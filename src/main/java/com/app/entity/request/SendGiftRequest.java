/*
 * Names the recipient, the gift id and how many to send; count is stored exactly as given.
 */
package com.app.entity.request;

/**
 * 送礼物
 */
public class SendGiftRequest {
    private String targetUserId; // 收礼用户ID
    private String giftId;
    private int count;

    public SendGiftRequest(String targetUserId, String giftId, int count) {
        this.targetUserId = targetUserId;
        this.giftId = giftId;
        this.count = count;
    }
}
