/*
 * Creates HttpRequest builders preset to the upper-case "GET" or "POST" that execute matches.
 */
package com.renvozo.openad.common.http;

public class HttpRequestFactory {

    public static HttpRequest newGetRequest(String url){
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest newPostRequest(String url){
        return new HttpRequest(url, "POST");
    }
}
