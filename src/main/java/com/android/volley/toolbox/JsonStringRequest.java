/*
 * Sends a request with a UTF-8 JSON string body, caller-supplied headers and a priority, and hands
 * the reply body to the listener as a String. parseNetworkResponse runs on Volley's worker side,
 * before deliverResponse. It turns an HTTP 200 reply that carries both errorCode and errorMsg
 * headers into an error, unless the code equals the app type. Every other reply is decoded with
 * the charset named in its headers. The constructor fixes a 20-second retry policy, which applies
 * to every instance.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.base.BaseApplication;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * json req 请求
 */
public class JsonStringRequest extends Request<String> {
    /**
     * Starts as NORMAL, but the constructor always overwrites it with its argument, so getPriority
     * returns whatever the caller passed.
     */
    private Priority priority = Priority.NORMAL;
    private final Response.Listener<String> listener;
    /**
     * When null, getHeaders falls back to Volley's default headers. Otherwise this exact map is
     * sent.
     */
    private final Map<String, String> headers;
    private final String requestBody;
    /**
     * Resolves to "application/json; charset=utf-8"; getBody() encodes the body as utf-8 to match.
     */
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");

    /**
     * Creates a new request with the given method.
     *
     * @param method        the HTTP method to use
     * @param url           URL to fetch the string at
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public JsonStringRequest(int method, String url, String requestBody, Map<String, String> headers, Response.Listener<String> listener,
             Response.ErrorListener errorListener, Priority priority) {
        super(method, url, errorListener);
        // Volley grows the timeout by timeout × multiplier on each retry, so attempts wait 20 s,
        // 60 s, 180 s and 540 s: one first try plus three retries.
        setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 3, 2f));
        this.headers = headers;
        this.priority = priority;
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(String response) {
        // Routed through the protected deliverString so a subclass can change delivery. The
        // listener is called without a null check, so it must be non-null.
        deliverString(response);
    }

    protected void deliverString(String response) {
        listener.onResponse(response);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed = null;
        try {
            Map<String, String> responseHeaders = response.headers;
            if (LogUtil.DEBUG) LogUtil.debug("<==httpcode==>" + response.statusCode);
            String errorCode = null;
            String errorMessage = null;
            if (responseHeaders != null) {
                errorCode = responseHeaders.get("errorCode");
                errorMessage = responseHeaders.get("errorMsg");
            }

            if (LogUtil.DEBUG) {
                try {
                    LogUtil.debug("<==errorCode==>" + errorCode + "<==errorMessage==>" + URLDecoder.decode(errorMessage, "UTF-8"));
                } catch (Exception e) {
                }
            }

            // Error path needs all three: status 200, both headers non-empty, and errorCode
            // differing from the app type as a string. For an app type of 1, errorCode "1" still
            // falls through to a normal success, while "403" becomes an error.
            if (response.statusCode == 200 && !StringUtils.isEmpty(errorCode) && !StringUtils.isEmpty(errorMessage) &&
                    !String.valueOf(BaseApplication.getInstance().getAppType()).equals(errorCode)) {
                try {
                    // The header value is URL-encoded, for example "%E9%94%99" or "a+b". If
                    // decoding fails, the raw header text is kept.
                    errorMessage = URLDecoder.decode(errorMessage, "UTF-8");
                } catch (Exception e) {
                }
                try {
                    // Integer.valueOf throws for a non-numeric code such as "E12". The catch then
                    // reports the fixed code 10001 with the same message.
                    return Response.error(new RequestError(Integer.valueOf(errorCode), errorMessage, false));
                } catch (Exception e) {
                    e.printStackTrace();
                    return Response.error(new RequestError(10001, errorMessage, false));
                }
            }

            // new String(byte[], String) takes the charset name from parseCharset; if that name is
            // unsupported, the catch decodes with the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        if (LogUtil.DEBUG) {
            LogUtil.debug("response =================>>");
            LogUtil.debug("" + parsed);
            LogUtil.debug("response <<=================");
        }
        // The cache entry is built from the reply headers, so the server's cache directives decide
        // whether Volley stores this string.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public byte[] getBody() {
        try {
            // A null requestBody returns null, and Volley then sends no body at all.
            return requestBody == null ? null : requestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    requestBody,
                    "utf-8"
            );
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }
}
