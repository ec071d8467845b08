/*
 * Checks HttpManager.buildUrl against fixed strings: params are UTF-8 form-encoded (space as +, &
 * as %26), and a token saved in the default shared preferences comes last as token=. An .html
 * address gets params but no token, the voice upload path gets neither, and null params leave the
 * URL unchanged.
 */
package com.base.util.callback;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.app.LookApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * HttpManager.buildUrl: the params URL-encoded into the query, the stored token appended, and the
 * cases that get neither.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerUrlTest {

    private static RequestParams params() {
        RequestParams params = new RequestParams();
        // One value with non-ASCII text, a space and an ampersand covers all three encodings at
        // once.
        params.addParam("name", "张 三&1");
        return params;
    }

    private static void storeToken(String token) {
        // Robolectric gives each test a fresh application, so a token stored here does not reach
        // paramsAreEncodedIntoTheQuery.
        PreferenceManager.getDefaultSharedPreferences(LookApplication.getInstance()).edit().putString("token", token).commit();
    }

    @Test
    public void paramsAreEncodedIntoTheQuery() {
        assertEquals("http://api.example/user/list.do?name=%E5%BC%A0+%E4%B8%89%261",
                HttpManager.buildUrl("http://api.example/user/list.do", params()));
    }

    @Test
    public void storedTokenIsAppendedAfterTheParams() {
        storeToken("T1");
        assertEquals("http://api.example/user/list.do?name=%E5%BC%A0+%E4%B8%89%261&token=T1",
                HttpManager.buildUrl("http://api.example/user/list.do", params()));
    }

    @Test
    public void htmlPagesAndVoiceUploadsGetNoToken() {
        storeToken("T1");
        assertEquals("http://h5.example/help.html?name=%E5%BC%A0+%E4%B8%89%261",
                HttpManager.buildUrl("http://h5.example/help.html", params()));
        // Even with a token stored, this path comes back without params or token.
        assertEquals("/msg/sendVoiceMsg.do", HttpManager.buildUrl("/msg/sendVoiceMsg.do", params()));
        assertEquals("/user/list.do", HttpManager.buildUrl("/user/list.do", null));
    }
}
