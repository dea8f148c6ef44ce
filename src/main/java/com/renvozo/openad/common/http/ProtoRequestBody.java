/*
 * Serialises the protobuf message afresh on each bytes() call; the message must be non-null or
 * bytes() throws a NullPointerException.
 */
package com.renvozo.openad.common.http;

import com.google.protobuf.MessageLite;

/** A protobuf message as a request body. */
public class ProtoRequestBody extends RequestBody2 {

    private final MessageLite message;

    public ProtoRequestBody(MessageLite message) {
        this.message = message;
    }

    @Override
    public String contentType() {
        return "application/x-protobuf";
    }

    @Override
    public byte[] bytes() {
        return message.toByteArray();
    }
}
