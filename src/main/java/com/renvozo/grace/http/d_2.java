package com.renvozo.grace.http;

import com.lanlatec.network.http.HttpRequestBuilder;

/**
 * The grace HTTP library's name for a request: it is the app's HttpRequestBuilder;
 * n(url) sets the URL, R() says whether the request was cancelled.
 */
public class d_2 extends HttpRequestBuilder {

    public void n(String url) {
        remove(url);
    }

    public boolean R() {
        return isCanceled();
    }
}
