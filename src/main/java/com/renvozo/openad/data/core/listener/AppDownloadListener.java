/*
 * Each stage carries the file and app names. Active, pause and failed report current bytes out of
 * the total; finished reports only the total, and installed reports no counts.
 */
package com.renvozo.openad.data.core.listener;

/** Progress of an ad's app download. */
public interface AppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPause(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
