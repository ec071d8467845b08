/*
 * One page of message boxes with visitor and unread counts; the getter returns the stored
 * ArrayList itself, so changes to it show in this object.
 */
package com.app.entity.response;

import com.app.entity.model.MsgBox;

import java.util.ArrayList;

/**
 * 消息盒子列表
 */
public class GetMsgBoxListResponse {
    private ArrayList<MsgBox> msgBoxViewList;
    private int seeMeCount; // 访客数
    private int unReadMsgCount;

    public ArrayList<MsgBox> getMsgBoxViewList() {
        return msgBoxViewList;
    }

    public int getSeeMeCount() {
        return seeMeCount;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }
}
