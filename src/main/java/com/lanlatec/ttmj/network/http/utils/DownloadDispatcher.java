/*
 * Limits how many file downloads run at once. enqueue records a request and its target path in a
 * waiting queue, and dispatch moves waiting requests into the running queue, up to maxRequests,
 * starting each through HttpClientManager with a FileDownloadCallback. When a download fails,
 * succeeds or reports onResume, onRequestFinished takes it out of the running queue and dispatches
 * again, so the next waiting request can start. cancelRunning stops running requests and requeues
 * them, while cancelRequest drops them. Queue access is synchronized on the dispatcher, and events
 * are forwarded to the abstract onDownload hooks.
 */
package com.lanlatec.ttmj.network.http.utils;

import android.content.Context;

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.network.http.HttpClientManager;
import com.lanlatec.network.http.HttpRequestBuilder;
import com.lanlatec.ttmj.network.http.callback.FileDownloadCallback;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public abstract class DownloadDispatcher {
    private static final String tag = "";
    /**
     * Concurrency cap, which the constructor always overwrites. With 0 or less, nothing ever
     * starts.
     */
    private int maxRequests = 1;
    private final Context context;
    private final LinkedList<HttpRequestBuilder> waitingQueue;
    private final LinkedList<HttpRequestBuilder> runningQueue;
    /**
     * Target path for each enqueued request, looked up when it is dispatched. Enqueueing the same
     * request again replaces its path.
     */
    private final LinkedHashMap<HttpRequestBuilder, String> pathByRequest;

    public DownloadDispatcher(final Context context, final int maxRequests) {
        waitingQueue = new LinkedList<>();
        runningQueue = new LinkedList<>();
        pathByRequest = new LinkedHashMap<>();
        this.context = context;
        this.maxRequests = maxRequests;
    }

    private void startDownload(final HttpRequestBuilder request, String path) {

        // Each hook uses the dispatcher's captured request rather than the callback's argument, so
        // queue bookkeeping is keyed on the exact object that was enqueued.
        final FileDownloadCallback fileDownloadCallback = new FileDownloadCallback(path) {

            @Override
            public void onFailure(HttpRequestBuilder httpRequest, int errorCode, Exception ex) {
                // The slot is freed before notifying, so another download may already have started
                // when onDownloadFailed runs.
                onRequestFinished(request);
                onDownloadFailed(request, errorCode, ex);
            }

            @Override
            public void onDownloadStart(long startPosition, long endPosition) {
                onDownloadStarted(request, startPosition, endPosition);
            }

            @Override
            public void onResume(long resumePosition, long startPosition, long endPosition) {
                onRequestFinished(request);
                onDownloadProgress(request, resumePosition, startPosition, endPosition);
            }

            @Override
            public void onProgress(long current, long startPosition, long endPosition) {
                onDownloading(request, current, startPosition, endPosition);
            }

            @Override
            public void onSuccess(long current, long startPosition, long endPosition) {
                onRequestFinished(request);
                onDownloadComplete(request, current, startPosition, endPosition);
            }
        };
        HttpClientManager.getInstance().enqueue(request, fileDownloadCallback);
    }

    private synchronized void dispatchNext() {
        if (runningQueue.size() >= maxRequests) {
            LogHelper.logger.debug(tag, StringDecoder.decode(new byte[]{}, new byte[]{}) + runningQueue.size());
            return;
        }
        if (waitingQueue.isEmpty()) {
            LogHelper.logger.debug(tag, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // A single pass over the waiting queue: invalid entries are dropped, and valid ones start
        // while slots remain. For example, with maxRequests 2, one request running and [A, B]
        // waiting, A starts and B keeps waiting.
        final Iterator<HttpRequestBuilder> i = waitingQueue.iterator();
        while (i.hasNext()) {
            HttpRequestBuilder next = i.next();
            // 校验downloadPath是否合法
            final String downloadPath = pathByRequest.get(next);
            // A request with no path or an empty path is discarded without any callback.
            if (downloadPath == null || "".equals(downloadPath)) {
                i.remove();
                continue;
            }
            if (runningQueue.size() < maxRequests) {
                runningQueue.add(next);
                startDownload(next, downloadPath);
                i.remove();
            }
        }
    }

    /**
     * Called from download callbacks, possibly on another thread. Being synchronized keeps it from
     * interleaving with enqueue or cancel.
     */
    private synchronized void onRequestFinished(HttpRequestBuilder request) {
        runningQueue.remove(request);
        dispatchNext();
    }

    /**
     * Only queues the request. Nothing starts until dispatch() is called or a finishing download
     * triggers dispatchNext.
     */
    public synchronized void enqueue(HttpRequestBuilder request, String filePath) {
        waitingQueue.add(request);
        pathByRequest.put(request, filePath);
    }

    public synchronized void cancelAll() {
        // cancelRunning first moves running requests back to waiting, then both queues are
        // emptied, so nothing is left to restart.
        cancelRunning();
        waitingQueue.clear();
        runningQueue.clear();
    }

    public synchronized void cancel(HttpRequestBuilder request) {
        // cancelRequest already removes the request from waiting and may start the next one, so
        // the removal below finds nothing more.
        cancelRequest(request);
        waitingQueue.remove(request);
    }

    public synchronized void dispatch() {
        dispatchNext();
    }

    /**
     * Running requests are cancelled and put at the end of the waiting queue with no new dispatch,
     * so a later dispatch() starts them again.
     */
    public synchronized void cancelRunning() {
        final Iterator<HttpRequestBuilder> i = runningQueue.iterator();
        while (i.hasNext()) {
            HttpRequestBuilder next = i.next();
            next.cancel();
            waitingQueue.add(next);
            i.remove();
        }
    }

    /**
     * Cancelling a running request frees its slot, and dispatchNext fills it at once from the
     * waiting queue.
     */
    public synchronized void cancelRequest(HttpRequestBuilder request) {
        waitingQueue.remove(request);
        if (runningQueue.contains(request)) {
            request.cancel();
            runningQueue.remove(request);
        }
        dispatchNext();
    }

    /**
     * Optional hook, called from onResume after the slot is freed. The default does nothing.
     */
    public void onDownloadProgress(HttpRequestBuilder request, long current, long startPosition, long endPosition) {
    }

    public abstract void onDownloading(HttpRequestBuilder request, long current, long startPosition, long endPosition);

    public abstract void onDownloadComplete(HttpRequestBuilder request, long current, long startPosition, long endPosition);

    public abstract void onDownloadFailed(HttpRequestBuilder request, int errorCode, Exception ex);

    public abstract void onDownloadStarted(HttpRequestBuilder request, long startPosition, long endPosition);

}
