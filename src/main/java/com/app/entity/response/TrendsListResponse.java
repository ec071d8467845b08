/*
 * Wraps a list of Trend entries in trendsViewList, which stays null until its setter is called.
 */
package com.app.entity.response;

import com.app.entity.model.Trend;

import java.util.List;

public class TrendsListResponse {
    private List<Trend> trendsViewList;

    public List<Trend> getTrendsViewList() {
        return trendsViewList;
    }

    public void setTrendsViewList(List<Trend> trendsViewList) {
        this.trendsViewList = trendsViewList;
    }
}
