/*
 * Runs in-app APK downloads one at a time and tracks the installs that follow them. Commands
 * arrive as Bundles in handleStartCommand, where they are parsed into DownloadEntry objects and
 * routed to add, pause, resume or cancel; getIntent builds the matching Bundle for the service
 * that delivers them. The running InAppDownloadTask sits in tasks, keyed by download URL, and
 * later entries wait in waitQueue. Each task posts status messages to WatcherHandler, which
 * installs finished APKs and starts the next queued entry. Started installs are kept in
 * installPkgMap, keyed by the MD5 of the package name and mirrored to the pkg.cfg.cache file, so
 * onApkInstalled can report them within a ten-minute window.
 */
package cn.jpush.android.download2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.common.CacheFileUtils;
import cn.jpush.android.common.CommonServiceResolver;
import cn.jpush.android.common.FileCloseUtil;
import cn.jpush.android.helper.DownloadReporter;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.report.ActionReporter;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Shared state is changed only under this instance's lock. The public entry points, installApk and
 * finishTask are synchronized. The private helpers take no lock of their own and are reached only
 * from those methods.
 */
public class InAppDownloadManager {

    private static final String TAG = "InAppDownloadServiceHelper";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile InAppDownloadManager instance = null;

    /**
     * Holds the Context from the first getInstance call and is used for reporting, notifications
     * and the cache file.
     */
    private Context context = null;
    // task容器
    private HashMap<String, InAppDownloadTask> tasks = null;
    // 等待队列
    private LinkedBlockingQueue<DownloadEntry> waitQueue = null;
    // 待安装包
    private LinkedHashMap<String, DownloadEntry> installPkgMap = null;

    // 观察者, 数据遍历监听
    private Handler handler = null;

    /**
     * The saved install records are read from disk on the calling thread while the instance is
     * built.
     */
    private InAppDownloadManager(Context context) {
        this.context = context;
        tasks = new HashMap<>();
        waitQueue = new LinkedBlockingQueue<>();
        installPkgMap = loadInstallPkgInfo(context);
        try {
            HandlerThread handleThread = new HandlerThread("jg_thread_data_watcher");
            handleThread.start();
            // The watcher normally runs on its own HandlerThread. If that thread has no Looper, or
            // creating it throws, status messages are handled on the main Looper instead.
            this.handler = new WatcherHandler(
                    handleThread.getLooper() == null ? Looper.getMainLooper() : handleThread.getLooper()
                    );
        } catch (Throwable e) {
            Logger.error(TAG, "create handler failed,error: " + e.getMessage());
            this.handler = new WatcherHandler(Looper.getMainLooper());
        }
    }


    // 解析Bundle中的下载数据
    public static DownloadEntry parseEntryFromBundle(Context context, Bundle bundle) {
        // Reads the same keys that getIntent writes, so a Bundle built there comes back as an
        // equal set of fields. A missing boolean reads as false and a missing status as 0, as
        // Bundle defaults give. A Bundle without message_id or download_url, or one whose parsing
        // throws, yields null. The context argument is not read.
        if (bundle != null) {
            try {
                String messageId = bundle.getString("message_id");
                String appName = bundle.getString("app_name");
                String appIcon = bundle.getString("app_icon");
                String appPkgName = bundle.getString("app_pkg_name");
                String downloadUrl = bundle.getString("download_url");
                boolean canSwipeCancel = bundle.getBoolean("swipe_cancel");
                boolean useRange = bundle.getBoolean("use_range");
                int status = bundle.getInt("download_status");
                if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(downloadUrl)) {
                    DownloadEntry entry = DownloadEntry.builder()
                            .setMessageId(messageId)
                            .setAppIcon(appIcon)
                            .setAppName(appName)
                            .setDownloadUrl(downloadUrl)
                            .setAppPkgName(appPkgName)
                            .setUseRange(useRange)
                            .setStatus(status)
                            .setCanSwipeCancel(canSwipeCancel).build();
                    Logger.debug(TAG, "get Intent: parse download entry success: " + entry.toJson());
                    return entry;
                }
            } catch (Throwable e) {
                Logger.error(TAG, "parse download entry from bundle failed, " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Only the Context passed on the first call is kept. Once the instance exists, later arguments
     * are ignored.
     */
    public static InAppDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InAppDownloadManager.class) {
                if (instance == null) {
                    instance = new InAppDownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds an explicit Intent to the service class that CommonServiceResolver names, with action
     * a3 and every entry field under the keys parseEntryFromBundle reads. The result is null on
     * bad input, when no class name is found, or when building the Intent throws.
     */
    public Intent getIntent(DownloadEntry entry, String action) {

        Intent intent = null;
        // Bad input returns before any lookup and is reported through ActionReporter instead; a
        // null entry is only logged.
        if (entry == null || TextUtils.isEmpty(action)) {
            Logger.error("InAppDownloadManagerHelper", "getIntent unexpected error, entry: " + entry + ", action: " + action);
            if (entry != null) {
                ActionReporter.reportError(context, "getIntent", entry.messageId);
            }
            return null;
        }
        try {
            String className = CommonServiceResolver.getCommonServiceClassName(context);
            if (!TextUtils.isEmpty(className)) {
                Logger.info("InAppDownloadManagerHelper", "found commonServiceClass（JCommonService)" + ", " + className + ", data: " + entry.toJson());
                intent = new Intent();
                intent.setClass(context, Class.forName(className));
                intent.setAction("a3");
                Bundle bundle = new Bundle();
                bundle.putString("sdk_type", "JPUSH");
                bundle.putString("internal_action", "download_task");
                // The receiving service tells operations apart by this value; add2 passes
                // "download_add".
                bundle.putString("download_action", action);
                bundle.putString("message_id", entry.messageId);
                bundle.putString("app_name", entry.appName);
                bundle.putString("app_icon", entry.appIcon);
                bundle.putString("app_pkg_name", entry.appPkgName);
                bundle.putString("download_url", entry.downloadUrl);
                bundle.putBoolean("swipe_cancel", entry.canSwipeCancel);
                bundle.putBoolean("use_range", entry.isUseRange);
                bundle.putInt("download_status", entry.status);
                intent.putExtras(bundle);
            } else {
                Logger.error("InAppDownloadManagerHelper", "not found commonServiceClass, download task error");
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadManagerHelper", "get common service intent error, " + t.getMessage());
            intent = null;
        }
        // Still null when no service class name was found or building the intent threw; only these
        // outcomes are reported here.
        if (intent == null) {
            // report that no service intent could be built for this download
            DownloadReporter.report(entry.messageId, 1256, context);
        }
        return intent;
    }


    /**
     * 启动下个任务
     */
    private void startNextWaitTask() {
        // Starts a queued entry only while nothing is running, which keeps at most one active
        // download. If a task is still present, the queue is left untouched.
        if (tasks.size() == 0) {
            DownloadEntry entry = waitQueue.poll();
            if (entry != null) {
                Logger.debug(TAG, "start wait task, url: " + entry.downloadUrl);
                startTask(entry);
            }
        }
    }

    /**
     * 安装应用
     */
    private synchronized void installApk(Context context, DownloadEntry downloadEntry) {
        boolean success = false;
        String messageId = "";
        if (context != null && downloadEntry != null) {
            // messageId is captured first so the final report still goes out even if a later step
            // throws.
            try { // install apk file
                messageId = downloadEntry.messageId;
                // Expired install records are pruned and reported before the new record is added.
                checkTimeoutInstallTasks();
                File file = new File(downloadEntry.getLocalFilePath());
                Logger.debug(TAG, "start install apk, path: " + file.getAbsolutePath());
                success = ApkInstaller.startInstall(context, file.getAbsolutePath());
                if (success) { // config for package install
                    // addTime opens the ten-minute window that onApkInstalled and
                    // checkTimeoutInstallTasks measure against. The record is written to the cache
                    // file at once, so loadInstallPkgInfo can restore it after a restart.
                    downloadEntry.addTime = System.currentTimeMillis();
                    String md5AppPkgName = CommonServiceResolver.md5(downloadEntry.appPkgName);
                    if (!TextUtils.isEmpty(md5AppPkgName)) {
                        installPkgMap.put(md5AppPkgName, downloadEntry);
                        saveInstallPkgInfo(context, installPkgMap);
                    }
                }
            } catch (Throwable e) {
                Logger.error(TAG, "install apk error, " + e.getMessage());
            }
        }
        // messageId stays empty when context or the entry is null or the entry has no message id,
        // and then no report is sent. Otherwise the report is 1255 if ApkInstaller started the
        // install and 1246 if it did not or an error occurred.
        if (!TextUtils.isEmpty(messageId)) {
            DownloadReporter.report(messageId, (success ? 1255 : 1246), this.context);
        }
    }

    /**
     * 保存待安装的应用包信息
     *
     * @param context 上下文
     * @param installPkgMap 安装包集合
     */
    private static void saveInstallPkgInfo(Context context, LinkedHashMap<String, DownloadEntry> installPkgMap) {
        // Rewrites the whole file from the current map each time, with one JSON object per MD5
        // key. When getCacheFile returns null nothing is written. Any error is only logged, which
        // leaves the in-memory map and the file out of step.
        try {
            File file = CacheFileUtils.getCacheFile(context, "pkg.cfg.cache");
            if (file != null) {
                JSONObject jsonObject = new JSONObject();
                for(Map.Entry<String, DownloadEntry> entry: installPkgMap.entrySet()) {
                    DownloadEntry value = entry.getValue();
                    jsonObject.put(entry.getKey(), new JSONObject(value.toJson()));
                }
                Logger.debug(TAG, "[saveInstallPkgInfo] install-pkg config info: " + jsonObject.toString());
                CacheFileUtils.writeString(file.getAbsolutePath(), jsonObject.toString());
            }
        } catch (Throwable e) {
            Logger.error(TAG, "save install-pkg config to file failed. error: " + e.getMessage());
        }
    }

    /**
     * 任务完成时的处理
     */
    private synchronized boolean finishTask(DownloadEntry entry) {
        // Removes the finished task by URL, then starts the next queued entry if there is one. It
        // returns true only when another task was started. For example, with one entry waiting,
        // that entry is polled and started and the result is true; with an empty queue the result
        // is false, and WatcherHandler then cancels the notification.
        tasks.remove(entry.downloadUrl);
        DownloadEntry task = waitQueue.poll();
        boolean status = false;
        if (task != null) {
            status = true;
        }
        if (status) {
            startTask(task);
        }
        return status;
    }

    /**
     * 读取待安装应用包信息
     *
     * @param context 上下文
     * @return 待安装应用包信息
     */
    private static LinkedHashMap<String, DownloadEntry>
    loadInstallPkgInfo(Context context) {
        // An empty map is returned when context is null, when the file is absent, or when reading
        // fails before any entry was added.
        LinkedHashMap<String, DownloadEntry> installPkgMap =
                new LinkedHashMap<>();
        if (context == null) {
            Logger.error(TAG, "unexcepted , context is null");
            return installPkgMap;
        }
        FileInputStream fis = null;
        String configInfo = "";
        try {
            File file = CacheFileUtils.getCacheFile(context, "pkg.cfg.cache");
            if (file != null && file.exists()) {
                fis = new FileInputStream(file);
                byte[] b = FileCloseUtil.readBytes(fis);
                String pkgInfo = new String(b);
                // Entries are re-keyed by the MD5 of their own appPkgName, not by the stored key,
                // and entries whose hash is empty are dropped. The map is filled as parsing goes,
                // so an error partway through keeps the entries read so far. The bytes are decoded
                // with the platform default charset.
                JSONObject jsonObject = new JSONObject(pkgInfo);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject inAppEntity = jsonObject.getJSONObject(key);
                    DownloadEntry mInAppEntity = DownloadEntry.fromJson(inAppEntity.toString());
                    if (mInAppEntity != null) {
                        String md5AppPkgName = CommonServiceResolver.md5(mInAppEntity.appPkgName);
                        if (!TextUtils.isEmpty(md5AppPkgName)) {
                            installPkgMap.put(md5AppPkgName, mInAppEntity);
                            // configInfo only collects the loaded entries for the debug log below.
                            configInfo = configInfo + mInAppEntity.toJson();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(TAG, "load install package info error:" + e.getMessage());
        } finally {
            FileCloseUtil.closeQuietly(fis);
        }
        Logger.debug(TAG, "read pkg-info config: " + configInfo);
        return installPkgMap;
    }

    /**
     * 检查待报告的任务, 将过期的任务进行回调
     */
    private void checkTimeoutInstallTasks() {
        // Each record older than 10 × 60 × 1000 = 600,000 ms is dropped and reported as 1246, and
        // the file is rewritten only if something was removed. For example, addTime 1,000,000 and
        // now 1,700,000 give 700,000 > 600,000, so that record is removed.
        try {
            // check timeout task, install apk to report
            boolean changeConfig = false;
            Set<Map.Entry<String, DownloadEntry>> pkgSet = installPkgMap.entrySet();
            Iterator<Map.Entry<String, DownloadEntry>> iterator = pkgSet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DownloadEntry> packageInfoEntry = iterator.next();
                DownloadEntry packageInfo = packageInfoEntry.getValue();
                if (packageInfo != null && System.currentTimeMillis() - packageInfo.addTime > 10 * 60 * 1000) {
                    // 10 mins before
                    iterator.remove();
                    changeConfig = true;
                    DownloadReporter.report(packageInfo.messageId, 1246, context);
                }
            }
            if (changeConfig) {
                saveInstallPkgInfo(context, installPkgMap);
            }
        } catch (Throwable e) {
            Logger.error(TAG, "check timeout install task failed, " + e.getMessage());
        }
    }

    /**
     * 取消任务
     */
    private void cancelDownload(DownloadEntry entry) {
        // A null entry is ignored. Any error is logged and the call returns without a report.
        if (entry != null) {
            try {
                // A running task is matched by URL and removed before it is cancelled, so
                // startNextWaitTask sees an empty tasks map and can promote the next queued entry.
                InAppDownloadTask task = tasks.remove(entry.downloadUrl);
                boolean hasExsited = false;
                String logMsg;
                if (task != null) {
                    hasExsited = true;
                    task.cancel();
                    // 下载调度
                    startNextWaitTask();
                    logMsg = new StringBuilder()
                            .append("[cancelDownload]")
                            .append("***Task Size:")
                            .append(tasks.size())
                            .append("***Waiting Queue:")
                            .append(waitQueue.size())
                            .toString();
                } else {
                    // The queue removal matches by DownloadEntry.equals, since the entry parsed
                    // from the Bundle is a fresh object.
                    waitQueue.remove(entry);
                    // 取消状态
                    entry.status = 6;
                    // When nothing is running, cancelling a queued entry empties the entire wait
                    // queue, not just the matching entry.
                    if (tasks.size() == 0) {
                        Iterator<DownloadEntry> iterator = waitQueue.iterator();
                        while(iterator.hasNext()) {
                            iterator.next();
                            iterator.remove();
                        }
                    }
                    logMsg = new StringBuilder()
                            .append("[cancelDownload]")
                            .append("***Task Size:")
                            .append(tasks.size())
                            .append("***Waiting Queue:")
                            .append(waitQueue.size())
                            .toString();
                }
                Logger.debug(TAG, logMsg);
                // Report 1243 is sent here only when no running task matched the URL.
                if (!hasExsited) {
                    // 取消回调
                    DownloadReporter.report(entry.messageId, 1243, context);
                }
            } catch (Throwable e) {
                Logger.error(TAG, "cancel download failed, " + e.getMessage());
            }
        }
    }

    /**
     * 恢复任务
     */
    private void resumeDownload(DownloadEntry entry) {
        // A URL with a running task is resumed in place. Any other entry goes through
        // addDownloadTask, so it is started or queued according to its own status and is skipped
        // if already queued.
        InAppDownloadTask task = tasks.get(entry.downloadUrl);
        if (task != null) {
            task.resume();
        } else {
            addDownloadTask(entry);
        }
    }

    /**
     * 暂停任务
     */
    private void pauseDownload(DownloadEntry entry) {
        // Pausing a running task delegates to the task and keeps it in tasks, so no queued entry
        // starts meanwhile. A queued entry is taken out of the queue, and status 4 marks it paused
        // on this parsed copy only.
        InAppDownloadTask task = tasks.get(entry.downloadUrl);
        if (task != null) {
            task.pause();
        } else {
            waitQueue.remove(entry);
            // 暂停状态
            entry.status = 4;
        }
    }

    /**
     * 新增下载任务
     */
    private void addDownloadTask(DownloadEntry entry) {
        try {
            // A URL that is already running, or an equal entry already waiting, is dropped
            // silently.
            if (isDuplicateTask(entry)) {
                return;
            }
            // 若无执行任务 且 新任务未在等待, 则执行该任务
            if (tasks.size() < 1 && entry.status != 1) {
                startTask(entry);
            } else {
                waitQueue.offer(entry);
                // 等待状态
                entry.status = 1;
                Logger.debug(TAG, "task numb more max numb, new task wait to download, waitQueueSize: " + waitQueue.size());
            }
            // The notification is refreshed for the new entry only while tasks holds at most one
            // download.
            if (tasks.size() <= 1) {
                DownloadNotifier.getInstance(context).updateProgress(entry);
            }
        } catch (Throwable e) {
            Logger.error(TAG, "add download to task queue error, " + e.getMessage());
        }
    }

    /**
     * 启动下载任务
     */
    private void startTask(DownloadEntry entry) {
        // The task is put in tasks before it starts, so isDuplicateTask and later pause, resume or
        // cancel commands for the same URL find it. A second entry with the same URL would replace
        // the mapping.
        InAppDownloadTask downloadTask = new InAppDownloadTask(context, entry, handler);
        tasks.put(entry.downloadUrl, downloadTask);
        downloadTask.startTask();
    }

    /**
     * 判断是否重复任务
     */
    private boolean isDuplicateTask(DownloadEntry entry) {
        // Running tasks are matched by download URL alone. Queued entries are matched through
        // DownloadEntry.equals.
        if (tasks.get(entry.downloadUrl) != null) {
            Logger.debug(TAG, "download task find the downloadUrl: " + entry.downloadUrl);
            return true;
        }
        if (waitQueue.contains(entry)) {
            Logger.error(TAG, "download queue find the same download task, url: " + entry.downloadUrl);
            return true;
        }
        return false;
    }

    /**
     * Only a connectivity broadcast whose network is available and of Wi-Fi type starts a waiting
     * entry. Other network types and lost connections are only logged.
     */
    public synchronized void onConnectivityChanged(Intent intent) {
        try {
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION
                    .equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.isAvailable()) {
                    int type = networkInfo.getType();
                    Logger.debug(TAG, "connect change, " + type + "--" + networkInfo.getTypeName());
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        startNextWaitTask();
                    }
                } else {
                    Logger.debug(TAG, "no network connect");
                }
            }
        } catch (Throwable e) {
            Logger.error(TAG, "network state listen error, " + e.getMessage());
        }
    }

    /**
     * Runs the whole command under the instance lock, so commands from the service cannot
     * interleave with handler callbacks that call finishTask or installApk.
     */
    public synchronized void handleStartCommand(Bundle bundle) {
        if (bundle != null) {
            try {
                String downloadAction = bundle.getString("download_action");
                DownloadEntry entry = parseEntryFromBundle(context, bundle);
                if (entry != null && downloadAction != null) {
                    // An unknown download_action matches no case and is ignored without any
                    // report.
                    switch (downloadAction) {
                        case "download_add":
                            addDownloadTask(entry);
                            break;
                        case "download_pause":
                            pauseDownload(entry);
                            break;
                        case "download_resume":
                            resumeDownload(entry);
                            break;
                        case "download_cancel":
                            cancelDownload(entry);
                            break;
                    }
                } else {
                    Logger.error(TAG, "start command occur null, action: " + downloadAction + ", entry: " + entry);
                    // A missing action with a valid entry is reported via ActionReporter. A
                    // missing entry is only logged.
                    if (entry != null) {
                        ActionReporter.report(context, "startCommand", entry.messageId);
                    }
                }
            } catch (Throwable e) {
                Logger.error(TAG, "[startCommand] service handle action failed, " + e.getMessage());
            }
        } else {
            Logger.error(TAG, "[startCommand] bundle is null");
        }
    }

    /**
     * Looks up the install record by the MD5 of the installed package name. Packages without a
     * record are ignored.
     */
    public synchronized void onApkInstalled(String packageName) {
        try {
            // check messageId pending tasks, report success before 10 minutes
            if (!TextUtils.isEmpty(packageName)) {
                String md5PushInstallPkgName = CommonServiceResolver.md5(packageName);
                if (TextUtils.isEmpty(md5PushInstallPkgName)) {
                    Logger.error(TAG, "packageName md5 is null, pkgName: " + packageName);
                    return;
                }
                DownloadEntry entry = installPkgMap.get(md5PushInstallPkgName);
                if (entry != null) {
                    String messageId = entry.messageId;
                    long addTime = entry.addTime;
                    Logger.debug(TAG, "new apk installed, installPkgName: " + packageName + ", messageId: " + messageId);
                    // results will callback before 10 minutes
                    if (System.currentTimeMillis() - addTime <= 10 * 60 * 1000) {
                        DownloadReporter.report(messageId, 1247, context);
                        installPkgMap.remove(md5PushInstallPkgName);
                        String filePath = entry.getLocalFilePath();
                        // The downloaded APK is deleted after a reported install, and the record
                        // removal is persisted below.
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                            new File(filePath).delete();
                            Logger.debug(TAG, "p: " + packageName + " installed, d cache, path: " + filePath);
                        }
                        saveInstallPkgInfo(context, installPkgMap);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(TAG, "[onApkInstalledCallback] install apk packageName: " + packageName + " success, report failed, " + e.getMessage());
        }
    }

    /**
     * 记录待安装的应用包信息
     *
     * @param messageId 消息ID
     * @param packageName 应用包名
     */
    public synchronized void recordInstallPkg(String messageId, String packageName) {
        // Records a pending install for a package downloaded elsewhere, so that onApkInstalled can
        // report it.
        try {
            Logger.debug(TAG, "save install package info, messageId: " + messageId + ", md5PkgName: " + packageName);
            // The new entry carries only messageId. addTime is not set here, so its window starts
            // from whatever the DownloadEntry constructor leaves in that field.
            DownloadEntry entry = new DownloadEntry();
            entry.messageId = messageId;
            String md5PushInstallPkgName = CommonServiceResolver.md5(packageName);
            if (!TextUtils.isEmpty(md5PushInstallPkgName)) {
                installPkgMap.put(md5PushInstallPkgName, entry);
                saveInstallPkgInfo(context, installPkgMap);
            }
        } catch (Throwable e) {
            Logger.error(TAG, "[saveInstallPkgInfo] failed, err: " + e.getMessage());
        }
    }

    /**
     * 监听下载状态
     */
    class WatcherHandler extends Handler {

        /**
         * Receives status messages from InAppDownloadTask, on the Looper chosen in the manager's
         * constructor.
         */
        public WatcherHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // msg.obj must be a DownloadEntry. Any other object throws a ClassCastException,
                // which the catch below only logs.
                DownloadEntry entry = (DownloadEntry) msg.obj;
                boolean success = true;
                // Codes 5 and 7 end the task without installing. Codes 4 and 9 install the APK and
                // then end the task. Other codes change no state and only refresh the progress.
                switch (msg.what) {
                    case 5:
                    case 7:
                        success = finishTask(entry);
                        break;
                    case 4:
                    case 9: // 安装后结束任务
                        installApk(context, entry);
                        success = finishTask(entry);
                        break;
                    default:
                        break;
                }
                // success stays true for codes that did not finish a task, or when another queued
                // task started, and then the notification shows this entry's progress. It is false
                // only when a finish left nothing to run, and then the notification is cancelled.
                if (success) {
                    DownloadNotifier.getInstance(context).updateProgress(entry);
                } else {
                    DownloadNotifier.getInstance(context).cancel();
                }
            } catch (Throwable e) {
                Logger.error(TAG, "handle notify action failed, " + e.getMessage());
            }
        }
    }
}
