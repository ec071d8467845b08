/*
 * Holds one int count of online users.
 */
package com.app.entity.response;

/**
 * 漂流瓶在线人数
 */
public class StrangOnlineCountResponse {
    private int count;

    public int getCount() {
        return count;
    }
}
