/*
 * Stand-in for the Cobub/UMS analytics SDK (com.wbtech.ums; not served): events are recorded
 * nowhere, the calls just run.
 */
package com.wbtech.ums;

import android.content.Context;

public class UmsAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void e(Context context, String eventId) {
    }
}
