/*
 * Downloads one byte range of an APK over HTTP into the entry's local file, reporting each step to
 * a DownloadListener by segment index. Each attempt sends a GET, with a Range header when ranges
 * are usable, and writes the body at the matching file offset. A 206 reply continues the range; a
 * 200 reply rewrites the file from the start; any other code ends with onError. Failed attempts
 * are retried after five seconds, up to five times. Other threads steer it by setting volatile
 * flags that the read loops poll, and the cancel calls also interrupt the worker thread that run2
 * records.
 */
package cn.jpush.android.download2;

import cn.jpush.android.common.BaseThread;
import cn.jpush.android.common.FileCloseUtil;
import cn.jpush.android.helper.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class InAppDownloadThread extends BaseThread {

    private volatile boolean cancelled;
    private volatile boolean paused;
    private volatile boolean errored;

    /**
     * 3 while an attempt runs, 4 paused, 6 cancelled, 7 completed, 8 failed; isDownloading and
     * isPaused read it.
     */
    private int status;

    /**
     * When false, every attempt fetches the whole file from offset 0.
     */
    private boolean resumable;

    private String url;

    private String apkName;

    private String filePath;

    private int index;

    private int resumeStart;

    /**
     * Inclusive last byte of the segment, sent as the Range end.
     */
    private int endPos;

    private DownloadListener listener;

    /**
     * Set only while run2 executes, so the cancel methods interrupt this run and never the
     * thread's later work.
     */
    private volatile Thread worker;

    /**
     *  下载线程的状态回调
     */
    interface DownloadListener {

        void onRetry(int index);

        void onComplete(int index);

        void onCancel(int index);

        void onPause(int index);

        /**
         * len is the bytes just written, or a negative count that takes back earlier progress.
         * filterRate false marks bytes that repeat ground covered before a restart.
         */
        void onProgress(int index, int len, boolean filterRate);

        void onError(int index, String excepMsg);
    }

    public InAppDownloadThread(DownloadEntry entry, int index, int resumeStart, int endPos, DownloadListener listener) {
        this.tag = "InAppDownloadThread";
        this.url = entry.downloadUrl;

        this.index = index;
        this.resumeStart = resumeStart;
        this.endPos = endPos;

        this.apkName = entry.appName;
        this.filePath = entry.getLocalFilePath();
        this.listener = listener;

        this.resumable = entry.isUseRange && entry.isSupportRange;
    }

    @Override
    public void run2() {
        this.worker = Thread.currentThread();
        try {
            super.run2();
        } finally {
            this.worker = null;
        }
    }

    @Override
    public void execute() {
        // curPos is the absolute file offset of the next byte. It survives retries, so a resumable
        // segment continues where a failed attempt stopped.
        int curPos = this.resumable ? this.resumeStart : 0;

        // i counts retries done. tmpStartPos keeps how far a non-resumable attempt had got before
        // its file was deleted.
        int i = 0;
        int tmpStartPos = 0;

        while (true) {
            try {
                File destFile = new File(this.filePath);
                this.status = 3;
                HttpURLConnection conn = null;
                InputStream is = null;
                RandomAccessFile raf = null;

                try {
                    Logger.debug("InAppDownloadThread", "start downloadUrl: " + this.url);
                    URL destUrl = new URL(this.url);
                    conn = (HttpURLConnection) destUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
                    int seekPos;
                    // 支持断点续传时通过 Range 请求头从已下载位置继续
                    if (this.resumable) {
                        // Ranges are inclusive: curPos 2048 and endPos 4095 request 2048 bytes.
                        conn.setRequestProperty("Range", "bytes=" + curPos + "-" + this.endPos);
                        Logger.verbose("InAppDownloadThread", "use range download, startPos: " + curPos + ", endPos: " + this.endPos);
                        seekPos = curPos;
                    } else {
                        seekPos = 0;
                    }
                    conn.connect();

                    // Mode rwd writes each block's content synchronously. The seek puts a 206 body
                    // at its own offset.
                    raf = new RandomAccessFile(destFile, "rwd");
                    raf.seek(seekPos);

                    int resCode = conn.getResponseCode();
                    conn.getContentLength();

                    if (resCode == HttpURLConnection.HTTP_PARTIAL) {
                        // 206 服务端断点续传
                        byte[] buf = new byte[10240];
                        int ch;
                        is = conn.getInputStream();
                        while ((ch = is.read(buf)) != -1) {
                            // a pause holds the thread here until resume, as for 200 below
                            waitWhilePaused();
                            // After waitWhilePaused, paused is still true only if a cancel or
                            // error broke the wait. That case keeps the partial file, while a
                            // plain cancel or error deletes it. Both report onCancel.
                            if (this.paused || this.cancelled || this.errored) {
                                Logger.warn("InAppDownloadThread", "user interrupt apk download task");
                                if (!this.paused && destFile.exists()) { // 如果不是用户暂停情况下，删除已下载部分
                                    destFile.delete();
                                }

                                if (this.listener != null) this.listener.onCancel(this.index);

                                return;
                            }

                            raf.write(buf, 0, ch);
                            curPos += ch;
                            if (this.listener != null) this.listener.onProgress(this.index, ch, true);
                        }

                    } else if (resCode == HttpURLConnection.HTTP_OK) {
                        // 200 服务端不支持断点续传
                        if (seekPos > 0) {
                            // the server ignored the range and sends the whole file: rewrite it from the start
                            if (this.listener != null) this.listener.onProgress(this.index, -seekPos, false);
                            // Example: a retry at seekPos 8192 answered with 200 reports -8192
                            // bytes, then writes the full body from offset 0.
                            raf.seek(0);
                        }
                        curPos = 0;
                        byte[] buf = new byte[10240];
                        int ch;
                        is = conn.getInputStream();
                        while ((ch = is.read(buf)) != -1) {
                            // Pause is not tested here. waitWhilePaused after each write holds the
                            // thread, and a cancel or error deletes the file even while paused.
                            if (this.cancelled || this.errored) {
                                Logger.warn("InAppDownloadThread", "user interrupt apk download task");
                                if (destFile.exists()) {  // 非暂停，直接删除
                                    destFile.delete();
                                }

                                if (this.listener != null) this.listener.onCancel(this.index);

                                return;
                            }

                            raf.write(buf, 0, ch);
                            curPos += ch;
                            // Always true on the first attempt. After a non-resumable failure at,
                            // say, 30000 bytes, progress below 30000 is sent with false.
                            boolean filterRate = i <= 0 || curPos >= tmpStartPos;
                            if (this.listener != null) this.listener.onProgress(this.index, ch, filterRate);

                            waitWhilePaused();
                        }

                    } else {
                        // 服务端error
                        Logger.warn("InAppDownloadThread", "download with server error, code: " + resCode);
                        // Other codes end the thread at once, without retry.
                        this.status = 8;
                        if (this.listener != null) {
                            this.listener.onError(this.index, "server error:" + resCode);
                        }

                        return;
                    }

                    // Reached once the body is fully read. The paused branch does not return, so
                    // control goes on to the retry step.
                    if (this.paused) {
                        Logger.debug("InAppDownloadThread", "download thread -> pause");
                        this.status = 4;
                        if (this.listener != null) this.listener.onPause(this.index);
                    } else if (this.cancelled) {
                        Logger.debug("InAppDownloadThread", "download thread -> cancel");
                        this.status = 6;
                        if (this.listener != null) this.listener.onCancel(this.index);
                        return;
                    } else if (this.errored) {
                        Logger.debug("InAppDownloadThread", "download thread -> error");
                        this.status = 8;
                        if (this.listener != null) this.listener.onError(this.index, "cancel manually by error");
                        return;
                    } else {
                        Logger.debug("InAppDownloadThread", "download thread -> completed");
                        this.status = 7;
                        if (this.listener != null) this.listener.onComplete(this.index);
                        return;
                    }

                } catch (Throwable e) {
                    Logger.warn("InAppDownloadThread", "download apk, url: " + this.url + " failed, " + e.getMessage());

                    // 非续传时删除已下载的部分文件，下次从头开始下载
                    if (!this.resumable && destFile.exists()) {
                        destFile.delete();
                        // Keeps the old position for filterRate. With ranges, curPos stays, so
                        // resumeStart 1000 plus 5000 bytes written makes the next Range start at
                        // 6000.
                        tmpStartPos = curPos;
                        curPos = 0;
                    }

                    // A failure with neither pause nor cancel set falls through to the retry step,
                    // even when errored is set.
                    if (this.paused) {
                        Logger.warn("InAppDownloadThread", "user pause download task");
                        this.status = 4;
                        if (this.listener != null) this.listener.onPause(this.index);
                    }
                    else if (this.cancelled) {
                        Logger.warn("InAppDownloadThread", "user cancel download task");
                        this.status = 6;
                        if (this.listener != null) this.listener.onCancel(this.index);
                        return;
                    }
                } finally {
                    if (conn != null) conn.disconnect();
                    if (is != null) {
                        FileCloseUtil.close(is);
                    }
                    if (raf != null) {
                        FileCloseUtil.close(raf);
                    }
                }

            } catch (AssertionError assertionError) {
                Logger.error("InAppDownloadThread", "Catch AssertionError to avoid http close crash - "
                        + assertionError.toString());
            } catch (Exception e1) {
                Logger.debug("InAppDownloadThread", "http client execute error:" + e1.getMessage());
            }

            // Checked before incrementing, so a segment gets one attempt and five retries before
            // onError.
            if (i >= 5) {
                Logger.warn("InAppDownloadThread", "try times: " + i + " download apk failed.");
                this.status = 8;
                if (this.listener != null) this.listener.onError(this.index, "try " + i + " times steal failed");
                return;
            }

            i++;
            try {
                // A cancel's interrupt ends this sleep early, and the next attempt checks the
                // flags as it reads.
                Thread.sleep(5000L);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }

            if (this.listener != null) {
                this.listener.onRetry(this.index);
            }
        }
    }

    /** Holds the thread while paused, until resume, cancel or error. */
    private void waitWhilePaused() {
        // Polls every 30 ms. The flags are read only after a full sleep, so an interrupt from a
        // cancel just restarts the wait and the next pass breaks out.
        while (this.paused) {
            this.status = 4;
            try {
                Thread.sleep(30);
                if (cancelled || errored) {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void pauseDownload() {
        Logger.debug("InAppDownloadThread", "[pause], index: " + index);
        this.paused = true;
    }

    public void resumeDownload() {
        Logger.debug("InAppDownloadThread", "[resume], index: " + index);
        // Only clears the flag; a waiting thread notices within one 30 ms poll.
        this.paused = false;
    }

    public boolean isDownloading() {
        return this.status == 3;
    }

    public void cancelDownload() {
        Logger.debug("InAppDownloadThread", "[cancel], index: " + index);
        this.cancelled = true;
        // Read once into a local, so it cannot turn null between the check and the interrupt.
        Thread worker = this.worker;
        if (worker != null) worker.interrupt();
    }

    public boolean isPaused() {
        return this.status == 4;
    }

    public void cancelByError() {
        Logger.debug("InAppDownloadThread", "[cancelByError], index: " + index);
        // If the flag is first seen inside a read loop, the thread still reports onCancel. onError
        // follows only when it is seen after a body was fully read.
        this.errored = true;
        Thread worker = this.worker;
        if (worker != null) worker.interrupt();
    }
}
