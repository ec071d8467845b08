/*
 * Wraps a list of FollowUser entries in followList, which stays null until setFollowList is
 * called.
 */
package com.app.entity.response;

import com.app.entity.model.FollowUser;

import java.util.List;

public class FollowlistResponse {
    private List<FollowUser> followList;

    public List<FollowUser> getFollowList() {
        return followList;
    }

    public void setFollowList(List<FollowUser> followList) {
        this.followList = followList;
    }
}
