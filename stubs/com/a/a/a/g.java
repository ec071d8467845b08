/*
 * Stand-in for Volley's HttpHeaderParser (obfuscated as com.a.a.a.g): the served one's
 * parseCharset and parseCacheHeaders under the name a.
 */
package com.a.a.a;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class g {

    public static String a(Map<String, String> headers) {
        return HttpHeaderParser.parseCharset(headers);
    }

    public static Cache.Entry a(com.a.a.i response) {
        return HttpHeaderParser.parseCacheHeaders(response);
    }
}
