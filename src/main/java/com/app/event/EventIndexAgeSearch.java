/*
 * Event carrying the begin and end ages picked for home-page filtering, read back through two
 * getters.
 */
package com.app.event;

/**
 * 首页按年龄段筛选
 */
public class EventIndexAgeSearch {
    private int beginAge;
    private int endAge;

    public EventIndexAgeSearch(int beginAge, int endAge) {
        this.beginAge = beginAge;
        this.endAge = endAge;
    }

    public int getBeginAge() {
        return beginAge;
    }

    public int getEndAge() {
        return endAge;
    }
}
