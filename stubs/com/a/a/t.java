/*
 * Stand-in for VolleyLog (obfuscated as com.a.a.t): c = e, d = wtf of the served VolleyLog.
 */
package com.a.a;

import com.android.volley.VolleyLog;

public class t {

    public static void c(String format, Object... args) {
        VolleyLog.e(format, args);
    }

    public static void d(String format, Object... args) {
        VolleyLog.wtf(format, args);
    }
}
