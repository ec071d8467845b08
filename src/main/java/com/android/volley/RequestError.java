package com.android.volley;

/**
 * 请求错误: the app's own error type on the Volley layer. It carries the server's error code and
 * message (from the errorCode/errorMsg reply headers), or a code of the app's own such as 10001
 * or 10002 (no network). The flag tells a failure of the transport (true) from an error the server
 * answered (false); nothing reads it back.
 */
public class RequestError extends VolleyError {
    private final int errorCode;

    public RequestError(int errorCode, String errorMsg, boolean networkError) {
        super(errorMsg);
        this.errorCode = errorCode;
    }

    /**
     * A failure from Volley as this type: the HTTP status when a reply came, else 10002 (no
     * network), with the app's message for it.
     */
    public static RequestError from(VolleyError error) {
        if (error instanceof RequestError) {
            return (RequestError) error;
        }
        if (error.networkResponse != null) {
            return new RequestError(error.networkResponse.statusCode, "请求失败(" + error.networkResponse.statusCode + ")", true);
        }
        return new RequestError(10002, "网络连接失败，请检查网络是否可用", true);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return getMessage();
    }
}
