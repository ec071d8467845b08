/*
 * Carries one int, newAge, set at construction and replaceable by setNewAge; no range is checked.
 */
package com.app.event;

public class EventUpdateAge {
    private int newAge;

    public EventUpdateAge(int newAge) {
        this.newAge = newAge;
    }

    public int getNewAge() {
        return newAge;
    }

    public void setNewAge(int newAge) {
        this.newAge = newAge;
    }
}
