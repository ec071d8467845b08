/*
 * Groups the data for a message list: an id string, the other User, the messages, an int icon flag
 * and a list of answer strings. Each field is independent and is null, or 0 for the int, until its
 * setter runs.
 */
package com.app.entity.response;

import com.app.entity.model.Message;
import com.app.entity.model.User;

import java.util.ArrayList;
import java.util.List;

public class GetMsgListResponse {

    private String lastMsgId;
    private User otherUserView;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList and the
     * getter returns one.
     */
    private ArrayList<Message> msgViewList;
    private int isShowIcon;
    /**
     * Unlike msgViewList this is typed as List, so any List implementation can be stored here.
     */
    private List<String> answerList;

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public User getOtherUserView() {
        return otherUserView;
    }

    public void setOtherUserView(User otherUserView) {
        this.otherUserView = otherUserView;
    }

    public ArrayList<Message> getMsgViewList() {
        return msgViewList;
    }

    public void setMsgViewList(ArrayList<Message> msgViewList) {
        this.msgViewList = msgViewList;
    }

    public int getIsShowIcon() {
        return isShowIcon;
    }

    public void setIsShowIcon(int isShowIcon) {
        this.isShowIcon = isShowIcon;
    }

    public List<String> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<String> answerList) {
        this.answerList = answerList;
    }
}
