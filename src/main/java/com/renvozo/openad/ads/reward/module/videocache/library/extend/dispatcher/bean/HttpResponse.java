/*
 * Holds the result of an HTTP exchange as two integer codes and a body string, filled through
 * setters and read back through getters. No field is checked, so unset codes read as zero and an
 * unset body as null.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean;

public class HttpResponse {

    private int responseCode;
    private String response;
    private int statusCode;

    public String getResponse() {
        return response;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // The text includes responseCode and the body but leaves statusCode out.
        return "responseCode:" + responseCode + ",response:" + response;
    }
}
