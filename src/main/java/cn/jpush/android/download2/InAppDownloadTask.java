/*
 * Runs one download of the file described by a DownloadEntry. If the total length is unknown, a
 * RangeProbeThread first learns the size and whether ranges are supported. If a finished file of
 * that size is already on record, it is reused; otherwise one InAppDownloadThread runs through
 * TaskExecutor. Worker threads call the synchronized listener methods, which store each thread's
 * state in threadStates and change the entry's status only once every thread has reached a
 * matching end state. Each change is posted to the handler as a Message whose what is an event
 * code and whose obj is the shared entry.
 */
package cn.jpush.android.download2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.LinkedHashMap;

import cn.jpush.android.common.CommonServiceResolver;
import cn.jpush.android.helper.DownloadReporter;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.TaskExecutor;

/**
 * One instance is both the probe callback and the listener for every worker thread. The
 * DownloadEntry it holds is changed in place, so handler receivers see later updates too.
 */
public class InAppDownloadTask implements RangeProbeThread.ProbeCallback, InAppDownloadThread.DownloadListener {

    /**
     * Indexed by thread id, the same as threadStates. It stays null until
     * startSingleThreadDownload runs, which is why pause, resume and cancel check for null.
     */
    private InAppDownloadThread[] threads;
    private final DownloadEntry info;
    /**
     * Volatile because pause and cancel set these flags on the caller's thread, while
     * onError(String) reads them on the probe's thread.
     */
    private volatile boolean paused = false;
    private volatile boolean canceled = false;
    private final Handler handler;

    /**
     * Uses the same codes as info.status: 4 paused, 6 canceled or waiting to retry, 7 complete, 8
     * failed. A new int array starts at 0, which none of the checks treat as an end state.
     */
    private int[] threadStates; // 记录每个线程的状态
    /**
     * Time in milliseconds of the last percent calculation. It limits onProgress to at most one
     * percent update and event per second.
     */
    private long lastProgressTime = 0L;
    /**
     * Only set when the length has to be probed first. pause and cancel stop it while it is
     * running.
     */
    private RangeProbeThread lengthFetcher;
    private Context context;


    public InAppDownloadTask(Context context, DownloadEntry info, Handler handler) {
        this.info = info;
        this.handler = handler;
        this.context = context;
    }

    /**
     * The message carries the entry itself, not a snapshot. The 10 ms sleep slows the thread that
     * posts. Any failure, including an interrupted sleep, is logged and swallowed.
     */
    private void notifyUpdate(DownloadEntry info, int status) {
        try {
            Message msg = handler.obtainMessage();
            msg.what = status;
            msg.obj = info;
            handler.sendMessage(msg);
            Thread.sleep(10);
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[notifyUpdate] error, " + t.getMessage());
        }
    }

    /**
     * A positive totalLength means the size is already known, so the probe is skipped. Otherwise
     * status 2 and event 6 are posted before the probe starts, and its result comes back through
     * onSuccess or onError(String).
     */
    public void startTask() {
        try {
            if (this.info.totalLength > 0) {
                Logger.debug("InAppDownloadTask", "no need to request content length!");
                startDownload();
            } else {
                Logger.debug("InAppDownloadTask", "start download, first to get download file length");
                info.status = 2;
                notifyUpdate(info, 6);

                this.lengthFetcher = new RangeProbeThread(this.info.downloadUrl, this);
                TaskExecutor.execute(context, lengthFetcher);
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[start] download start error, " + t.getMessage());
        }
    }

    /**
     * 检查APK是否下载过
     */
    private boolean checkApkDownloadAlready(DownloadEntry info) {
        try {
            if (info != null) {
                String downloadPath = info.getLocalFilePath();
                File file = new File(downloadPath);
                // A file counts as finished only if its size equals totalLength and the saved
                // config maps the MD5 of the URL to an entry with the same local path. Any other
                // case, or any exception, returns false and the download goes ahead.
                if (file.exists() && file.length() == info.totalLength) {
                    String keyUrl = CommonServiceResolver.getMd5(info.downloadUrl);
                    LinkedHashMap<String, DownloadEntry> mMap = DownloadConfig.loadDownloadConfig(context);
                    DownloadEntry tempInfo = mMap.get(keyUrl);
                    if (tempInfo != null) {
                        Logger.debug("InAppDownloadTask", "[checkApkDownloadAlready] keyURL(md5): " + keyUrl + ", cacheDownloadPath: " + tempInfo.getLocalFilePath());
                        return downloadPath.equals(tempInfo.getLocalFilePath());
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[checkApkDownloadAlready] error, " + t.getMessage());
        }
        return false;

    }

    /**
     * Reached from startTask when the length is known, or from onSuccess after the probe. A reused
     * file gets event 9 rather than 4, so receivers can tell reuse from a fresh finish, and no
     * thread is created.
     */
    private void startDownload() {
        try {
            if (checkApkDownloadAlready(info)) {
                info.status = 7;
                info.percent = 100;
                DownloadReporter.report(info.messageId, 1264, context);
                notifyUpdate(info, 9);
                Logger.debug("InAppDownloadTask", "apk file download already, use install directory, path: " + info.getLocalFilePath());
                return;
            }
            startSingleThreadDownload();
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[startDownload] error, " + t.getMessage());
        }
    }

    private void startSingleThreadDownload() {
        try {
            info.status = 3;
            notifyUpdate(info, 1);
            // There is one worker with id 0. threadStates is allocated before the thread is
            // submitted, so its callbacks always find an array of the same size as threads.
            this.threads = new InAppDownloadThread[1];
            InAppDownloadThread thread = new InAppDownloadThread(
                    this.info,
                    0,
                    this.info.currentLength,
                    this.info.totalLength, this);
            this.threads[0] = thread;
            threadStates = new int[1];
            TaskExecutor.execute(context, this.threads[0]);
            DownloadReporter.report(info.messageId, 1239, context);
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[startSingleThreadDownload] download failed, " + t.getMessage());
        }
    }

    @Override
    public synchronized void onProgress(int threadId, int progress, boolean needUpdate) {
        try {
            info.currentLength += progress;
            long now = System.currentTimeMillis();
            if (now - lastProgressTime > 1000L) {
                lastProgressTime = now;
                int percent = (int) ((info.currentLength * 100L) / info.totalLength);
                info.percent = percent;
                if (percent % 20 == 0) {
                    Logger.info("InAppDownloadTask", "download progress update, progress: " + progress + ", percent: " + percent + ", update: " + needUpdate);
                }
                if (needUpdate) {
                    notifyUpdate(info, 2);
                }
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[onProgressChanged] error, " + t.getMessage());
        }
    }

    @Override
    public synchronized void onPause(int threadId) {
        try {
            // The task counts as paused once every thread is either paused (4) or complete (7).
            // Only then are status 4 and event 3 posted.
            threadStates[threadId] = 4;

            // 只有所有线程都暂停了，才认为是任务暂停
            boolean allPaused = true;
            for (int state : threadStates) {
                if (state != 4 && state != 7) {
                    allPaused = false;
                    break;
                }
            }
            if (allPaused) {
                Logger.info("InAppDownloadTask", "download pause, index: " + threadId);
                info.status = 4;
                notifyUpdate(info, 3);
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[onDownloadPaused] error, " + t.getMessage());
        }
    }


    @Override
    public synchronized void onError(int threadId, String message) {
        Logger.error("InAppDownloadTask", "[onDownloadError] error:" + message);
        try {
            // The loop cancels the first thread that has not ended yet and stops there. With the
            // single thread, the array becomes [8], every entry has ended, and the task is marked
            // failed with event 5.
            threadStates[threadId] = 8;

            // 多线程场景下，只有所有线程都失败了，才认为是任务失败
            boolean allFailed = true;
            for (int i = 0; i < threadStates.length; i++) {
                if (threadStates[i] == 7 || threadStates[i] == 8) {
                    // 该线程已结束，继续检查下一个
                } else {
                    allFailed = false;
                    InAppDownloadThread downloadThread = threads[i];
                    downloadThread.cancelByError();
                    break;
                }
            }
            if (allFailed) {
                info.status = 8;
                notifyUpdate(info, 5);
                DownloadReporter.report(info.messageId, 1244, context);
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[onDownloadError] process error: " + t.getMessage());
        }

    }


    @Override
    public synchronized void onCancel(int threadId) {
        try {
            // When every thread is canceled or complete, progress is reset, so a later start
            // begins from zero. Event 7 is then posted.
            threadStates[threadId] = 6;

            // 只有所有线程都取消了，才认为是任务取消
            boolean allCanceled = true;
            for (int state : threadStates) {
                if (state != 7 && state != 6) {
                    allCanceled = false;
                    break;
                }
            }
            if (allCanceled) {
                Logger.info("InAppDownloadTask", "download cancel, index: " + threadId);
                info.status = 6;
                info.resetProgress();
                notifyUpdate(info, 7);
                DownloadReporter.report(info.messageId, 1243, context);
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[onDownloadCanceled] error, " + t.getMessage());
        }
    }

    @Override
    public synchronized void onComplete(int threadId) {
        Logger.debug("InAppDownloadTask", "download completed");
        try {
            // Returns early while any thread is still not complete. For example, if the total is
            // 1000 but currentLength is 990, the result is treated as failed, progress is reset
            // and event 5 is posted.
            threadStates[threadId] = 7;

            // 只有所有线程都成功了，才认为是任务成功
            for (int s : threadStates) {
                if (s != 7) {
                    return;
                }
            }
            // 完整性校验
            if (info.totalLength > 0 && info.currentLength != info.totalLength) {
                info.status = 8;
                info.resetProgress();
                notifyUpdate(info, 5);
                Logger.error("InAppDownloadTask", "download completed, file is error, reset it");
                DownloadReporter.report(info.messageId, 1244, context);
            } else {
                info.status = 7;
                info.percent = 100;
                notifyUpdate(info, 4);
                DownloadReporter.report(info.messageId, 1245, context);
                Logger.debug("InAppDownloadTask", "download completed, file is ok");
                // 记录已下载完成的文件
                LinkedHashMap<String, DownloadEntry> nMap = DownloadConfig.loadDownloadConfig(context);
                String keyUrl = CommonServiceResolver.getMd5(info.downloadUrl);
                // An existing record under this key is kept and not overwritten.
                // checkApkDownloadAlready reads this map to skip future downloads.
                if (!nMap.containsKey(keyUrl)) {
                    nMap.put(keyUrl, info);
                    DownloadConfig.saveDownloadConfig(context, nMap);
                }
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[onDownloadCompleted] error, " + t.getMessage());
        }
    }

    @Override
    public synchronized void onRetry(int threadId) {
        try {
            // A retrying thread is marked 6, the same code as canceled, so the all-ended check
            // matches onCancel.
            threadStates[threadId] = 6;

            // 只有所有线程都结束了，才进行重试
            boolean allRetry = true;
            for (int state : threadStates) {
                if (state != 7 && state != 6) {
                    allRetry = false;
                    break;
                }
            }
            if (allRetry) {
                Logger.info("InAppDownloadTask", "connect error, try download again, index: " + threadId);
                info.status = 3;
                // The progress is kept only when the server supports ranges and the entry allows
                // using them. Otherwise currentLength is reset and no progress event is posted.
                boolean support = info.isSupportRange && info.isUseRange;
                if (!support) {
                    info.resetProgress();
                } else {
                    notifyUpdate(info, 2);
                }
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[onDownloadTryAgain] error, " + t.getMessage());
        }
    }

    @Override
    public void onSuccess(boolean isSupportRange, int fileSize) {
        Logger.debug("InAppDownloadTask", "connect success, start download, fileSize: " + fileSize);
        try {
            DownloadReporter.report(info.messageId, 1261, context);
            info.totalLength = fileSize;
            info.isSupportRange = isSupportRange;
            startDownload();
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[onConnectSuccess] error, " + t.getMessage());
        }
    }

    @Override
    public void onError(String message) {
        try {
            if (paused || canceled) {
                info.status = paused ? 4 : 6;
                notifyUpdate(info, 7);
                Logger.debug("InAppDownloadTask", "user pause or cancel download, isPause: " + paused + ", isCanceled: " + canceled);
            } else {
                info.status = 8;
                notifyUpdate(info, 5);
                Logger.error("InAppDownloadTask", "connect failed, error: " + message);
            }
            DownloadReporter.report(info.messageId, 1260, context);
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[onConnectFailed] error, " + t.getMessage());
        }
    }


    /**
     * 暂停下载
     */
    public void pause() {
        try {
            // The flag is set before the probe is stopped, so its error callback reports a pause
            // rather than a failure. Only threads that are currently downloading are paused, and
            // the task event comes later from onPause.
            paused = true;
            if (lengthFetcher != null && lengthFetcher.isRunning()) {
                lengthFetcher.cancel(); // 停止正在运行的线程
            }
            if (threads != null && threads.length > 0) {
                for (InAppDownloadThread thread : threads) {
                    if (thread != null && thread.isDownloading()) {
                        thread.pauseDownload();
                        info.status = 4;
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[pause] pause download failed, " + t.getMessage());
        }
    }

    /**
     * 恢复下载
     */
    public void resume() {
        try {
            // Only paused worker threads are resumed. The probe is not restarted here.
            paused = false;
            if (threads != null && threads.length > 0) {
                for (InAppDownloadThread thread : threads) {
                    if (thread != null && thread.isPaused()) {
                        thread.resumeDownload();
                        info.status = 3;
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[resume] resume download failed, " + t.getMessage());
        }
    }

    /**
     * 取消下载
     */
    public void cancel() {
        try {
            // Set before the threads are stopped, for the same reason as in pause. The task-level
            // event and progress reset come later from onCancel once every thread has ended.
            canceled = true;
            if (lengthFetcher != null && lengthFetcher.isRunning()) {
                lengthFetcher.cancel(); // 停止正在运行的线程
            }
            if (threads != null && threads.length > 0) {
                for (InAppDownloadThread thread : threads) {
                    if (thread != null && thread.isDownloading()) {
                        thread.cancelDownload();
                        info.status = 6;
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadTask", "[cancel] cancel download failed, " + t.getMessage());
        }
    }
}
