/*
 * Stand-in for Volley's RequestQueue (obfuscated as com.a.a.m): the served Volley 1.2.1 queue, with
 * add under its obfuscated name a.
 */
package com.a.a;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

public class m extends RequestQueue {

    public m(Cache cache, Network network) {
        super(cache, network);
    }

    public <T> l<T> a(l<T> request) {
        add(request);
        return request;
    }
}
