/*
 * Event carrying the new nickname string, read back through getNickname.
 */
package com.app.event;

/**
 * 昵称已修改
 */
public class EventUpdateNick {
    private String nickname;

    public EventUpdateNick(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
