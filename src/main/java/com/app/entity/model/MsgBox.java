/*
 * One conversation row: the other side's id and user, the owner's id, the last message and its
 * time, and read state. uid and userJson have setters but no getters, while userId, userView and
 * isStrong have getters but no setters, so those three must be filled without this class's
 * methods.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 消息盒子（与一个用户的会话），在会员库中以对方的 uid 为键
 */
public class MsgBox implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String uid; // 会话对方的ID
    private String userId; // 会话所属用户（当前用户）的ID
    private User userView; // 会话对方
    private String userJson; // userView 的 json，存库用
    private String content; // 最后一条消息
    private String sendTime;
    private int isRead;
    /**
     * If never filled it reads as 0; setUnReadCount replaces the count rather than adding to it.
     */
    private int unReadCount;
    private int isStrong; // 是否强推

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public User getUserView() {
        return userView;
    }

    public void setUserJson(String userJson) {
        this.userJson = userJson;
    }

    public String getContent() {
        return content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getIsStrong() {
        return isStrong;
    }
}
