/*
 * Mutable holder for one user id string, driftUserId; the constructor and setter store it
 * unchecked, null included.
 */
package com.app.entity.request;

public class SuperMeetRequest {
    private String driftUserId;

    public SuperMeetRequest(String driftUserId) {
        this.driftUserId = driftUserId;
    }

    public String getDriftUserId() {
        return driftUserId;
    }

    public void setDriftUserId(String driftUserId) {
        this.driftUserId = driftUserId;
    }
}
