/*
 * Carries the entered invite code, set once at construction.
 */
package com.app.entity.request;

/**
 * 填写邀请码
 */
public class SendInviteCodeRequest {
    private String inviteCode;

    public SendInviteCodeRequest(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
