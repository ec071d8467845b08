/*
 * Wraps a list of BlacklistUser entries in one field with a plain getter and setter; the list
 * stays null until set.
 */
package com.app.entity.response;

import com.app.entity.model.BlacklistUser;

import java.util.List;

public class BlacklistResponse {

    private List<BlacklistUser> userBlackViewList;

    public List<BlacklistUser> getUserBlackViewList() {
        return userBlackViewList;
    }

    public void setUserBlackViewList(List<BlacklistUser> userBlackViewList) {
        this.userBlackViewList = userBlackViewList;
    }
}
