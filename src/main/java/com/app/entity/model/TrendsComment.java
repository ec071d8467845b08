/*
 * One comment: the commenting user, the text, and the time it was added as a string, all set by
 * the single constructor and read back through getters; with no setters, an edit means building a
 * new object.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 动态评论
 */
public class TrendsComment implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private User userView;
    private String comment;
    private String addTime;

    public TrendsComment(User userView, String comment, String addTime) {
        this.userView = userView;
        this.comment = comment;
        this.addTime = addTime;
    }

    public User getUserView() {
        return userView;
    }

    public String getComment() {
        return comment;
    }

    public String getAddTime() {
        return addTime;
    }
}
