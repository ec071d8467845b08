/*
 * Wraps a list of IndexVideo entries stored in a field named users, null until setUsers is called.
 */
package com.app.entity.response;

import com.app.entity.model.IndexVideo;

import java.util.List;

public class IndexVideosResponse {

    private List<IndexVideo> users;

    public List<IndexVideo> getUsers() {
        return users;
    }

    public void setUsers(List<IndexVideo> users) {
        this.users = users;
    }
}
