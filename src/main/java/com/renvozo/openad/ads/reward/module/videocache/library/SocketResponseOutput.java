/*
 * Writes response bytes to a client socket through a buffered stream created on first use. It
 * reports no known offset or size and never reports completion.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class SocketResponseOutput implements CacheSink {

    private Socket socket;
    private OutputStream outputStream;

    public SocketResponseOutput(Socket socket) {
        this.socket = socket;
    }

    private OutputStream getOutputStream() throws IOException {
        // The stream is created on the first write or flush, so data may stay buffered until
        // flush2 is called. The socket itself is not closed here.
        if (outputStream == null) {
            outputStream = new BufferedOutputStream(socket.getOutputStream());
        }
        return outputStream;
    }

    @Override
    public void flush2() throws IOException {
        getOutputStream().flush();
    }

    @Override
    public void write2(byte[] bytes, int offset, int length) throws IOException {
        getOutputStream().write(bytes, offset, length);
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public int getOffset() {
        return -1;
    }

    @Override
    public int getSize() {
        return -1;
    }
}
