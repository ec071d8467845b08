/*
 * Wraps a list of FansUser entries; the getter returns the stored list itself, not a copy.
 */
package com.app.entity.response;

import com.app.entity.model.FansUser;

import java.util.List;

public class FanslistResponse {

    private List<FansUser> fansList;

    public List<FansUser> getFansList() {
        return fansList;
    }

    public void setFansList(List<FansUser> fansList) {
        this.fansList = fansList;
    }
}
