/*
 * Checks how JsonStringRequest turns a 200 reply into either a delivered body or a RequestError,
 * depending on the errorCode and errorMsg headers. The reply helper parses a NetworkResponse and
 * then calls deliverResponse or deliverError, and the two listeners store what arrives in the body
 * and error fields, which each test then reads. The headers helper URL-encodes the message, so a
 * test passes only if the request decodes it back.
 */
package com.android.volley.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestError;
import com.android.volley.Response;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JSON request: a reply is handed to it as Volley's dispatcher does (parse, then deliver the
 * result or the error). errorCode/errorMsg headers make an error unless the code is the app type.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorHeaderRuleTest {
    /**
     * JUnit makes a new instance of the class for each test, so both fields start null in every
     * test.
     */
    private String body;
    private RequestError error;

    /**
     * The error listener casts to RequestError, so an error of any other type would fail the test
     * with a ClassCastException rather than a failed assertion.
     */
    private void reply(Map<String, String> headers, String text) {
        JsonStringRequest request = new JsonStringRequest(Request.Method.POST, "http://api.example/user/login.do", "{}", null,
                response -> body = response, e -> error = (RequestError) e, Request.Priority.NORMAL);
        Response<String> response = request.parseNetworkResponse(
                new NetworkResponse(200, text.getBytes(StandardCharsets.UTF_8), headers, false));
        // Branches the way the dispatcher does, so exactly one of the two listeners runs per
        // reply.
        if (response.isSuccess()) {
            request.deliverResponse(response.result);
        } else {
            request.deliverError(response.error);
        }
    }

    /**
     * With a null errorCode neither error header is put, and errorMsg is ignored; otherwise
     * errorMsg goes in URL-encoded as UTF-8.
     */
    private static Map<String, String> headers(String errorCode, String errorMsg) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        if (errorCode != null) {
            headers.put("errorCode", errorCode);
            headers.put("errorMsg", URLEncoder.encode(errorMsg, "UTF-8"));
        }
        return headers;
    }

    @Test
    public void plainReplyReachesTheListener() throws Exception {
        reply(headers(null, null), "{\"isSucceed\":1,\"msg\":\"登录成功\"}");
        assertEquals("{\"isSucceed\":1,\"msg\":\"登录成功\"}", body);
        assertNull(error);
    }

    @Test
    public void errorHeadersBecomeAnErrorWithTheDecodedMessage() throws Exception {
        // The header text "-99" must come out as the int -99, and the message must come out
        // URL-decoded; the body is not delivered.
        reply(headers("-99", "登录已失效，请重新登录"), "{\"isSucceed\":0}");
        assertNull(body);
        assertEquals(-99, error.getErrorCode());
        assertEquals("登录已失效，请重新登录", error.getErrorMsg());
    }

    @Test
    public void errorCodeOfTheAppTypeIsNoError() throws Exception {
        // Code "1" is treated as no error, so the body reaches the listener even though both error
        // headers are present.
        reply(headers("1", "提示"), "{\"isSucceed\":1}");
        assertEquals("{\"isSucceed\":1}", body);
        assertNull(error);
    }

    @Test
    public void nonNumericErrorCodeIsReportedAs10001() throws Exception {
        // "E42" cannot be parsed as a number, so the request reports 10001 instead, yet it still
        // decodes the message.
        reply(headers("E42", "服务繁忙"), "{}");
        assertEquals(10001, error.getErrorCode());
        assertEquals("服务繁忙", error.getErrorMsg());
    }
}
