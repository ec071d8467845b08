package com.app.mcxtzhang.layoutmanager.swipecard;

/**
 * Told when the card stack runs low, so that more cards can be added.
 */
public interface CeasePositionListener {
    void ceasePosition();
}
