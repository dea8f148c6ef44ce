/*
 * Gathers the state of one played video as ReporterListener callbacks arrive. onFinish marks it
 * completed; onError, onException and onFailure each add one to the error count, and onFailure
 * also keeps the last error code. Request URLs and messages are added to the log list in the order
 * they come. Most other callbacks leave the state as it is, and the getters read what was
 * gathered.
 */
package com.renvozo.chaos.reporter.params;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Report of one played video, filled as the proxy and dispatcher call its ReporterListener
 * methods, and read by CachedMediaPlayer when playback fails or stops.
 */
public class ReportParams implements ReporterListener {

    private int cachedSize;
    private boolean completed;
    private boolean preloaded;
    /**
     * Zero until onFailure stores a code.
     */
    private int errorCode;
    private long downloadedBytes;
    /**
     * Counts every call to onError, onException and onFailure, so one failure reported through two
     * of them counts twice.
     */
    private int errorCount;
    /**
     * Starts at -1.
     */
    private int failedPosition = -1;
    /**
     * Starts at -1 until setFileSize is called.
     */
    private int fileSize = -1;
    private final List<String> logs = new ArrayList<>();

    public int getCachedSize() {
        return cachedSize;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getFailedPosition() {
        return failedPosition;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void addLog(String message) {
        logs.add(message);
    }

    @Override
    public void onStateChange(int newState) {
    }

    @Override
    public void onConnect(String ip, List<InetAddress> cache, int totalCost, String httpMessage, int header, long timeout) {
    }

    @Override
    public void onRequestUrl(String url) {
        // Kept with a "request " prefix so requested URLs stand apart from the plain messages in
        // the same list.
        addLog("request " + url);
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onBufferRange(int videoWidth, int videoHeight) {
    }

    @Override
    public void onVideoSize(int width, int height) {
    }

    @Override
    public void onDataSource(String dataSource) {
    }

    /**
     * Answers false for every error code, retry count and duration.
     */
    @Override
    public boolean onRetryDecision(int errorCode, int retryCount, long duration) {
        return false;
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onFinish() {
        completed = true;
    }

    @Override
    public void onMessage(int type, String msg) {
        addLog(msg);
    }

    @Override
    public void onError(int type, String msg) {
        errorCount++;
        addLog(msg);
    }

    @Override
    public void onException(Throwable error) {
        // Counted like the other error callbacks, but nothing is added to the log.
        errorCount++;
    }

    @Override
    public void onFileInfo(String fileKey, String fileContent) {
    }

    @Override
    public void onFailure(int errorCode, Exception e) {
        // Overwrites the earlier code: onFailure(404) then onFailure(500) leaves errorCode 500 and
        // errorCount 2.
        this.errorCode = errorCode;
        errorCount++;
    }

    @Override
    public void onConnectionInfo(String localAddress, String connectType, List<InetAddress> addresses,
                                 int remoteAddressCount, String remoteAddress, int remoteResult, long costTime) {
    }
}
