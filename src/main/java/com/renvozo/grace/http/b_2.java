package com.renvozo.grace.http;

import com.lanlatec.network.http.HttpClientManager;

/**
 * The grace HTTP library's name for the client: g() is HttpClientManager.getInstance(),
 * l(request, callback) enqueues a download through it.
 */
public class b_2 {
    private static final b_2 instance = new b_2();

    public static b_2 g() {
        return instance;
    }

    public void l(d_2 request, com.renvozo.grace.http.callback.b_2 callback) {
        HttpClientManager.getInstance().enqueue(request, callback);
    }
}
