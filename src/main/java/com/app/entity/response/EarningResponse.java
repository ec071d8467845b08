/*
 * Wraps one Earning object in a single field that stays null until setEarning is called.
 */
package com.app.entity.response;

import com.app.entity.model.Earning;

public class EarningResponse {

    private Earning earning;

    public Earning getEarning() {
        return earning;
    }

    public void setEarning(Earning earning) {
        this.earning = earning;
    }
}
