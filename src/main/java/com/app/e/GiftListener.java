/*
 * Callbacks for gift flows: a request to buy diamonds, and a successful send.
 */
package com.app.e;

import com.app.entity.model.Gift;
import com.app.entity.response.SendGiftResponse;

public interface GiftListener {

    public void onBuyGiftDiamonds();

    public void onSendGiftSuccess(Gift gift, SendGiftResponse response);
}
