/*
 * Mutable holder for one user id string; constructor and setter store it unchecked, so null stays
 * null.
 */
package com.app.entity.request;

public class BlackAddRequest {
    private String blackUserId;

    public BlackAddRequest(String blackUserId) {
        this.blackUserId = blackUserId;
    }

    public String getBlackUserId() {
        return blackUserId;
    }

    public void setBlackUserId(String blackUserId) {
        this.blackUserId = blackUserId;
    }
}
