/*
 * Stand-in for Volley's NetworkResponse (obfuscated as com.a.a.i): the served one, with its status
 * code, body and headers under the names a, b and c.
 */
package com.a.a;

import com.android.volley.NetworkResponse;

import java.util.Map;

public class i extends NetworkResponse {
    public final int a;
    public final byte[] b;
    public final Map<String, String> c;

    public i(NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
        this.a = statusCode;
        this.b = data;
        this.c = headers;
    }
}
