/*
 * Wraps a list of StrangVoiceUser entries held in a field named userDriftList; the getter hands
 * back the stored list, not a copy.
 */
package com.app.entity.response;

import com.app.entity.model.StrangVoiceUser;

import java.util.List;

public class StrangVoiceListResponse {

    private List<StrangVoiceUser> userDriftList;

    public List<StrangVoiceUser> getUserDriftList() {
        return userDriftList;
    }

    public void setUserDriftList(List<StrangVoiceUser> userDriftList) {
        this.userDriftList = userDriftList;
    }
}
