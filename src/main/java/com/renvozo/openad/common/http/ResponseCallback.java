package com.renvozo.openad.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The end of an HTTP request: a 2xx answer is parsed by parseResponse and handed to
 * onSuccess(Object); anything else (or a failed parse) reaches onFailure(code, cause).
 */
public abstract class ResponseCallback {

    public abstract Object parseResponse(HttpResponse response) throws IOException;

    public abstract void onSuccess(Object result);

    public abstract void onFailure(int code, String cause);

    public void onSuccess(HttpResponse response) {
        Object result;
        try {
            result = parseResponse(response);
        } catch (Exception e) {
            onFailure(response.statusCode, e.toString());
            return;
        } finally {
            response.close();
        }
        onSuccess(result);
    }

    public void onFailure(HttpResponse response) {
        String cause = response.exception != null ? response.exception.toString() : "http status " + response.statusCode;
        response.close();
        onFailure(response.statusCode, cause);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Hands the body as a String. */
    public abstract static class SimpleCallback extends ResponseCallback {
        @Override
        public Object parseResponse(HttpResponse response) throws IOException {
            return new String(readBytes(response.inputStream), StandardCharsets.UTF_8);
        }
    }

    /** Hands the body as bytes, for callers that parse it themselves (protobuf answers). */
    public abstract static class DetailCallback extends ResponseCallback {
        @Override
        public Object parseResponse(HttpResponse response) throws IOException {
            return readBytes(response.inputStream);
        }
    }
}
