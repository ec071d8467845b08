package com.app.common;

import android.content.Context;

/**
 * The height of the system status bar.
 */
public class StatusBarUtil {

    /** The status bar height in pixels, 0 where the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
