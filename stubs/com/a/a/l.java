/*
 * Stand-in for the app's obfuscated copy of Volley (com.a.a = com.android.volley), a thin layer
 * over the served Volley 1.2.1: l is Request, with the obfuscated members the app calls and
 * overrides (a = setRetryPolicy / parseNetworkResponse, b = deliverResponse, d = getUrl,
 * i = getHeaders, p = getBodyContentType, q = getBody, s = getPriority). Volley's own errors reach
 * the error listener as the app's error type com.a.a.s.
 */
package com.a.a;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.Map;

public abstract class l<T> extends Request<T> {

    /** Request.Priority */
    public enum a {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    public l(int method, String url, final n.a errorListener) {
        super(method, url, errorListener == null ? null : new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(s.from(error));
            }
        });
    }

    public l<T> a(RetryPolicy policy) {
        setRetryPolicy(policy);
        return this;
    }

    public String d() {
        return getUrl();
    }

    public Map<String, String> i() {
        return Collections.emptyMap();
    }

    public a s() {
        return a.NORMAL;
    }

    public byte[] q() {
        return null;
    }

    public String p() {
        return super.getBodyContentType();
    }

    protected abstract n<T> a(i response);

    protected abstract void b(T response);

    @Override
    public Map<String, String> getHeaders() {
        return i();
    }

    @Override
    public Priority getPriority() {
        return Priority.valueOf(s().name());
    }

    @Override
    public byte[] getBody() {
        return q();
    }

    @Override
    public String getBodyContentType() {
        return p();
    }

    /** Public, as the queue's dispatcher and a test hand a reply to it. */
    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        n<T> parsed = a(new i(response));
        return parsed.error != null ? Response.<T>error(parsed.error) : Response.success(parsed.result, parsed.cacheEntry);
    }

    @Override
    public void deliverResponse(T response) {
        b(response);
    }
}
