/*
 * Stand-in for Volley's Response (obfuscated as com.a.a.n), over the served Volley 1.2.1: a parsed
 * result or an error, with the listener types a (ErrorListener) and b (Listener).
 */
package com.a.a;

import com.android.volley.Cache;

public class n<T> {

    /** Response.ErrorListener */
    public interface a {
        void onErrorResponse(s error);
    }

    /** Response.Listener */
    public interface b<T> {
        void onResponse(T response);
    }

    final T result;
    final Cache.Entry cacheEntry;
    final s error;

    private n(T result, Cache.Entry cacheEntry, s error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    /** Response.success */
    public static <T> n<T> a(T result, Cache.Entry cacheEntry) {
        return new n<T>(result, cacheEntry, null);
    }

    /** Response.error */
    public static <T> n<T> a(s error) {
        return new n<T>(null, null, error);
    }
}
