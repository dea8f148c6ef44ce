/*
 * Wraps another RequestBody so that uploads report progress. contentLength and contentType are
 * passed through to the wrapped body, and writeTo sends the wrapped body's bytes through a
 * ForwardingSink that counts them. After each chunk reaches the real sink, the running count and
 * the body's length are logged and handed to the optional ProgressListener. IllegalStateException
 * and IllegalArgumentException raised while writing are rethrown as IOException, so OkHttp handles
 * them as I/O failures.
 */
package com.lanlatec.ttmj.network.http.impl.request;

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.ttmj.network.http.utils.LogHelper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private static final String tag = "";
    private final RequestBody body;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    static String getTag() {
        return tag;
    }

    private Sink wrapSink(Sink sink) {
        ForwardingSink forwardingSink = new ForwardingSink(sink) {
            long written = 0;
            long total = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                try {
                    super.write(source, byteCount);
                    // The length is fetched on the first write and cached. While it reads as 0 it
                    // is fetched again on each write, and -1 (unknown) is passed on as it is.
                    if (total == 0) {
                        total = contentLength();
                    }

                    // The count grows only after super.write succeeds, so chunks of 8192 and 1808
                    // bytes report 8192 and then 10000.
                    written += byteCount;
                    LogHelper.logger.debug(
                            getTag(), StringDecoder.decode(new byte[]{}, new byte[]{}) + written + StringDecoder.decode(new byte[]{}, new byte[]{}) + total);
                    if (listener != null) {
                        // Runs on whatever thread OkHttp uses to write the body.
                        listener.onProgress(written, total);
                    }
                } catch (IllegalStateException e) {
                    throw new IOException(e.getMessage());
                } catch (IllegalArgumentException e) {
                    throw new IOException(e.getMessage());
                }
            }
        };
        return forwardingSink;
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink = Okio.buffer(wrapSink(sink));
        body.writeTo(bufferedSink);
        // Flushing pushes any bytes still held in the wrapping buffer through the counting sink,
        // so the last progress report fires before writeTo returns.
        bufferedSink.flush();
    }

    public interface ProgressListener {
        void onProgress(long written, long total);
    }
}
