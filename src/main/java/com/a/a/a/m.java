package com.a.a.a;

import com.a.a.s;
import com.a.a.t;
import com.base.BaseApplication;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * json req 请求
 */
public class m extends com.a.a.l {
    /**
     * The constructor always overwrites this default with its priority argument, so s() returns
     * exactly what was passed, null included.
     */
    private com.a.a.l.a priority = com.a.a.l.a.NORMAL;
    private final com.a.a.n.b<String> listener;
    private final Map<String, String> headers;
    private final String requestBody;
    /**
     * Resolves to "application/json; charset=utf-8"; q() encodes the body as utf-8 to match.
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
    public m(int method, String url, String requestBody, Map<String, String> headers, com.a.a.n.b<String> listener,
             com.a.a.n.a errorListener, com.a.a.l.a priority) {
        super(method, url, errorListener);
        a(new com.a.a.d(20 * 1000, 3, 2f));
        this.headers = headers;
        this.priority = priority;
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    public Map<String, String> i() {
        // The superclass result is used only when no map was given; an empty map is still returned
        // as is.
        return headers != null ? headers : super.i();
    }

    @Override
    protected void b(Object response) {
        deliverString(((String) response));
    }

    protected void deliverString(String response) {
        // Needs a non-null listener; there is no null check here.
        listener.onResponse(response);
    }

    @Override
    public com.a.a.l.a s() {
        return priority;
    }

    @Override
    protected com.a.a.n<String> a(com.a.a.i response) {
        String parsed = null;
        try {
            Map<String, String> responseHeaders = response.c;
            if (LogUtil.DEBUG) LogUtil.debug("<==httpcode==>" + response.a);
            String errorCode = null;
            String errorMessage = null;
            if (responseHeaders != null) {
                errorCode = responseHeaders.get("errorCode");
                errorMessage = responseHeaders.get("errorMsg");
            }

            if (LogUtil.DEBUG) {
                try {
                    // The empty catch keeps a decode failure, including one from a missing
                    // errorMsg header, from breaking the response.
                    LogUtil.debug("<==errorCode==>" + errorCode + "<==errorMessage==>" + URLDecoder.decode(errorMessage, "UTF-8"));
                } catch (Exception e) {
                }
            }

            // A 200 reply with both errorCode and errorMsg headers becomes an error unless
            // errorCode equals the app type as text; with an app type of 1, errorCode "1" passes
            // as a normal body.
            if (response.a == 200 && !StringUtils.isEmpty(errorCode) && !StringUtils.isEmpty(errorMessage) &&
                    !String.valueOf(BaseApplication.getInstance().getAppType()).equals(errorCode)) {
                try {
                    errorMessage = URLDecoder.decode(errorMessage, "UTF-8");
                } catch (Exception e) {
                }
                try {
                    // A non-numeric errorCode such as "E42" makes Integer.valueOf throw, so the
                    // error is reported with code 10001 and the same message.
                    return com.a.a.n.a(new s(Integer.valueOf(errorCode), errorMessage, false));
                } catch (Exception e) {
                    e.printStackTrace();
                    return com.a.a.n.a(new s(10001, errorMessage, false));
                }
            }

            // new String(byte[], String) takes the charset name from g.a; if that name is
            // unsupported, the catch decodes with the platform default.
            parsed = new String(response.b, g.a(response.c));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.b);
        }
        if (LogUtil.DEBUG) {
            LogUtil.debug("response =================>>");
            LogUtil.debug("" + parsed);
            LogUtil.debug("response <<=================");
        }
        return com.a.a.n.a(parsed, g.a(response));
    }

    @Override
    public byte[] q() {
        try {
            // A null body sends no bytes at all.
            return requestBody == null ? null : requestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            t.d(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    requestBody,
                    "utf-8"
            );
            return null;
        }
    }

    @Override
    public String p() {
        return CONTENT_TYPE;
    }
}
