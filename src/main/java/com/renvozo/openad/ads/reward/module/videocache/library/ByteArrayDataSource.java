/*
 * Serves a fixed byte array through the DataSource2 contract. open2 creates a fresh stream that
 * starts at the given offset, and read then pulls bytes one after another from that stream, so
 * open2 must be called before read.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import java.io.ByteArrayInputStream;

public class ByteArrayDataSource implements DataSource2 {

    private final byte[] data;
    private ByteArrayInputStream stream;

    public ByteArrayDataSource(byte[] data) {
        this.data = data;
    }

    @Override
    public int length() {
        return data.length;
    }

    @Override
    public int read(int offset, byte[] bytes, int length) {
        return stream.read(bytes, 0, length);
    }

    @Override
    public void open2(int offset, int length) {
        stream = new ByteArrayInputStream(data);
        stream.skip(offset);
    }

    @Override
    public void close() {
        //do nothing
    }

}
