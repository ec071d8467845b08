/*
 * Stand-in for the Cobub/UMS analytics SDK under its obfuscated name (com.wbtech.ums.a_2; not
 * served): events, page views, user and device bindings are recorded nowhere, the calls just run.
 */
package com.wbtech.ums;

import android.content.Context;
import android.support.v4.app.Fragment;

public class a_2 {
    public static int d;
    public static String a_4;

    /** event */
    public static void e(Context context, String eventId) {
    }

    /** activation event */
    public static void a(Context context, String eventId) {
    }

    /** page shown */
    public static void a(Context context, Fragment fragment) {
    }

    /** page left */
    public static void c(Context context) {
    }

    /** user id */
    public static void b(Context context, String memberId) {
    }

    /** user property */
    public static void c(Context context, String sex) {
    }

    /** push device token */
    public static void d(Context context, String deviceToken) {
    }

    /** user logged out */
    public static void d(Context context) {
    }
}
