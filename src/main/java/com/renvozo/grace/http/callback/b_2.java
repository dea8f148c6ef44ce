package com.renvozo.grace.http.callback;

import com.lanlatec.network.http.HttpRequestBuilder;
import com.lanlatec.ttmj.network.http.callback.FileDownloadCallback;
import com.renvozo.grace.http.d_2;

/**
 * The grace HTTP library's name for a file download callback: it is the app's FileDownloadCallback,
 * its four callbacks under the short names p (start), n (progress), o (success) and m (failure).
 */
public abstract class b_2 extends FileDownloadCallback {

    public b_2(String savePath) {
        super(savePath);
    }

    public abstract void p(long fileSize, long contentLength);

    public abstract void n(long fileSize, long contentLength, long writtenBytes);

    public abstract void o(long fileSize, long contentLength, long writtenBytes);

    public abstract void m(d_2 request, int statusCode, Exception e);

    @Override
    public final void onDownloadStart(long fileSize, long contentLength) {
        p(fileSize, contentLength);
    }

    @Override
    public final void onProgress(long fileSize, long contentLength, long writtenBytes) {
        n(fileSize, contentLength, writtenBytes);
    }

    @Override
    public final void onSuccess(long fileSize, long contentLength, long writtenBytes) {
        o(fileSize, contentLength, writtenBytes);
    }

    @Override
    public final void onFailure(HttpRequestBuilder request, int statusCode, Exception e) {
        m((d_2) request, statusCode, e);
    }
}
