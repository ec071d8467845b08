/*
 * Wraps a list of VisitorUser entries in userSeeMeList, null until setUserSeeMeList runs; the
 * getter returns the stored list itself.
 */
package com.app.entity.response;

import com.app.entity.model.VisitorUser;

import java.util.List;

public class VisitorListResponse {

    private List<VisitorUser> userSeeMeList;

    public List<VisitorUser> getUserSeeMeList() {
        return userSeeMeList;
    }

    public void setUserSeeMeList(List<VisitorUser> userSeeMeList) {
        this.userSeeMeList = userSeeMeList;
    }
}
