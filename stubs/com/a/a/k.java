/*
 * Stand-in for Volley's ParseError (obfuscated as com.a.a.k): a reply that could not be turned into
 * a result, as the app's error type with code 10001.
 */
package com.a.a;

public class k extends s {

    public k(Throwable cause) {
        super(10001, String.valueOf(cause), false);
        initCause(cause);
    }

    public k(i response) {
        super(10001, "HTTP " + response.a + ": unusable reply", false);
    }
}
