/*
 * Same shape as the add counterpart: one user id string, stored unchecked by constructor and
 * setter, null included.
 */
package com.app.entity.request;

public class BlackDelRequest {
    private String blackUserId;

    public BlackDelRequest(String blackUserId) {
        this.blackUserId = blackUserId;
    }

    public String getBlackUserId() {
        return blackUserId;
    }

    public void setBlackUserId(String blackUserId) {
        this.blackUserId = blackUserId;
    }
}
