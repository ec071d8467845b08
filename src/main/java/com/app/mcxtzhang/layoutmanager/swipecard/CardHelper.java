package com.app.mcxtzhang.layoutmanager.swipecard;

import android.content.Context;

/**
 * The look of the card stack: how many cards show, and how much smaller and lower each card under
 * the top one is.
 */
public class CardHelper {

    /** Cards shown at once (the top one and those under it). */
    public static int MAX_SHOW_COUNT = 3;
    /** Each card under the top one is this much smaller than the card above it. */
    public static float SCALE_GAP = 0.05f;
    /** Each card under the top one is this many pixels lower than the card above it. */
    public static int TRANS_Y_GAP;

    public static void init(Context context) {
        TRANS_Y_GAP = (int) (15 * context.getResources().getDisplayMetrics().density);
    }
}
