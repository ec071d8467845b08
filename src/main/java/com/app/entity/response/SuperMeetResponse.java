/*
 * Carries one int field, isMeet, which defaults to 0.
 */
package com.app.entity.response;

public class SuperMeetResponse {

    private int isMeet;

    public int getIsMeet() {
        return isMeet;
    }

    public void setIsMeet(int isMeet) {
        this.isMeet = isMeet;
    }
}
