/*
 * Pairs a User with a boolean flag, both given at construction and changeable afterwards through
 * setters.
 */
package com.app.event;

import com.app.entity.model.User;

public class PullBlackStatus {

    private User userBlack;
    private boolean isStatus;

    public PullBlackStatus(User userBlack, boolean isStatus) {
        this.userBlack = userBlack;
        this.isStatus = isStatus;
    }

    public User getUserBlack() {
        return userBlack;
    }

    public void setUserBlack(User userBlack) {
        this.userBlack = userBlack;
    }

    /**
     * The field isStatus is exposed as the bean property status, through isStatus and setStatus.
     */
    public boolean isStatus() {
        return isStatus;
    }

    public void setStatus(boolean status) {
        isStatus = status;
    }
}
