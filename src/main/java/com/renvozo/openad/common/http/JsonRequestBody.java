/*
 * Sends a JSON object as a UTF-8 request body, the same charset its content type names.
 */
package com.renvozo.openad.common.http;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class JsonRequestBody extends RequestBody2 {

    private final JSONObject json;

    public JsonRequestBody(JSONObject json) {
        this.json = json;
    }

    @Override
    public String contentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public byte[] bytes() {
        // A null object is sent as an empty JSON object.
        return (json == null ? "{}" : json.toString()).getBytes(StandardCharsets.UTF_8);
    }
}
