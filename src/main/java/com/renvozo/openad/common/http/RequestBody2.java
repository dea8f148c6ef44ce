package com.renvozo.openad.common.http;

import java.io.IOException;
import java.io.OutputStream;

/** A raw request body: its content type and its bytes. */
public abstract class RequestBody2 {

    public abstract String contentType();

    public abstract byte[] bytes() throws IOException;

    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes());
    }
}
