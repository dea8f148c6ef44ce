/*
 * Downloads ad APKs through the system DownloadManager, tracks each one as a DownloadBean keyed by
 * its URL, and opens the package installer once the file is on disk. download() checks things in a
 * fixed order: it opens the app if the ad is marked installed, installs at once if a finished file
 * still exists, registers the completion receiver, skips a URL that is already downloading, and
 * otherwise clears any old entry and enqueues a new download. Three static maps hold shared state:
 * beans by URL, URLs by download id, and callbacks by URL. DownloadReceiver passes a completed id
 * back in, and urlById turns that id into the URL.
 */
package com.renvozo.openad.common.download;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.renvozo.openad.common.download.bean.DownloadBean;
import com.renvozo.openad.common.download.bean.ParamBean;
import com.renvozo.openad.common.util.FileNameGenerator;
import com.renvozo.openad.common.util.FileUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.MD5Tool;
import com.renvozo.openad.common.util.PermissionUtils;
import com.renvozo.openad.common.util.TimeUtils;
import com.renvozo.openad.data.SdkContext;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

import downloadcallback.DownloadCallback;

public class AdDownloadManager {
    private static final String TAG = "MTDownloadManager";
    /**
     * Read once when the class loads, so later changes to LogUtils.isEnabled do not turn this
     * class's logging on or off.
     */
    private static final boolean debugEnabled = LogUtils.isEnabled;
    /**
     * Put in front of every file name, so each download lands in an mtads subfolder of the public
     * Downloads directory.
     */
    private static final String mtadsPath = File.separator + "mtads" + File.separator;
    /**
     * Held by the single instance, so the receiver is registered at most once per process; it is
     * set to true even when no context was available to register with.
     */
    private boolean receiverRegistered = false;
    /**
     * An entry is added when a download is enqueued and updated when it completes. It is removed
     * when its file is missing, when the download fails, or before the same URL is enqueued again.
     */
    private static HashMap<String, DownloadBean> downloadBeans = new HashMap<>();

    //downloadManager.enqueue()  返回的ID 作为key  ，存放对应的 url （存放在downloadBeans里），以便通过 id 找到 url，再通过url找到附加信息如 是否已安装，包名，标题，按钮可用状态等.
    private static HashMap<Long, String> urlById = new HashMap<>();
    /**
     * One callback per URL; a second addListener for the same URL replaces the first.
     */
    private static HashMap<String, DownloadCallback> listeners = new HashMap<>();

    private DownloadManager downloadManager;

    private FileNameGenerator fileNameGenerator;

    /**
     * Cached copy of the holder's instance; both always point to the same object.
     */
    private static AdDownloadManager instance;

    public static AdDownloadManager getInstance() {
        if (instance == null) {
            // The holder class loads on first access, and that builds the single instance at that
            // moment.
            instance = SingletonHolder.instance;
        }
        return instance;
    }

    private static class SingletonHolder {
        private static AdDownloadManager instance = new AdDownloadManager();

    }

    /**
     * SdkContext must already hold a context before the first getInstance call, because the system
     * download service is fetched here.
     */
    private AdDownloadManager() {
        downloadManager = (DownloadManager) SdkContext.getInstance().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        receiverRegistered = false;
        fileNameGenerator = new FileNameGenerator() {
            @Override
            public String generate(String url) {
                // Used only when the title is empty, so the file name comes from the URL's MD5
                // hash.
                return MD5Tool.getMD5(url);
            }
        };
    }

    //用系统下载的文件都存放在Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    public void download(final ParamBean paramBean) {
        // A null parameter or an empty URL does nothing and notifies no one.
        if (paramBean != null && !TextUtils.isEmpty(paramBean.getUrl())) {//广告url地址不为空
            // Needs both the flag and a package name; with no package name the ad is downloaded
            // even when it is flagged as installed.
            if (paramBean.isAlreadyInstalled() && !TextUtils.isEmpty(paramBean.getPackageName())) {
                openInstalledApp(paramBean.getPackageName());
                if (debugEnabled) {
                    LogUtils.d(TAG, "[system download] is already installed , do open app.");
                }
                return;
            }


            // A finished entry counts only if its file still exists. In that case the listener
            // hears success and the installer opens again, with nothing enqueued.
            if (isDownloaded(paramBean)) {
                notifyListener(paramBean.getUrl(), true);//notify  应用已下载。
                installApk(downloadBeans.get(paramBean.getUrl()));//直接安装apk
                if (debugEnabled) {
                    LogUtils.d(TAG, "[system download] is already in download queue,so return.");
                }
                return;
            }
            // Registration comes before the in-progress check, so it happens even on calls that
            // return early below.
            if (!receiverRegistered) { //只注册一次receiver
                registerReceiver2();
            }

            // A STARTED entry means a download for this URL is already queued, so repeated clicks
            // do not enqueue duplicates.
            if (isDownloading(paramBean)) {
                if (debugEnabled) {
                    LogUtils.d(TAG, "[system download] is downloading queue,so return.");
                }
                return;
            }

            // Any entry still here is in a state other than STARTED or a finished state with its
            // file present. It is dropped along with its id mapping, so the old id no longer
            // resolves to this URL.
            removeTask(paramBean);

            if (debugEnabled) {
                LogUtils.d(TAG, "[system download] will going to download.isRegisterReceiver：" + receiverRegistered);
            }

            startDownload(paramBean);
        }
    }

    /**
     * Reads the stored id before removing the bean by URL, because urlById is keyed by id and
     * would otherwise keep a stale mapping.
     */
    private void removeTask(final ParamBean paramBean) {
        if (paramBean != null && !TextUtils.isEmpty(paramBean.getUrl())) {

            DownloadBean downloadBean = downloadBeans.get(paramBean.getUrl());
            if (downloadBean != null) {
                urlById.remove(downloadBean.getDownloadId());
            }
            downloadBeans.remove(paramBean.getUrl());

        }

    }

    /**
     * Removes both maps' entries directly from the given URL and id, without looking up the bean.
     */
    private void removeDownload(final String url, long downloadId) {
        downloadBeans.remove(url);
        urlById.remove(downloadId);

    }

    //url 文件的url。
    private void notifyListener(String url, boolean isDownloaded) {

        if (listeners.containsKey(url)) {
            if (isDownloaded) {
                listeners.get(url).onDownloadSuccess();
            } else {
                listeners.get(url).onDownloadFailure();
            }
        }
    }

    /**
     * The filter holds only the download-complete action, and it is registered on the SDK context
     * with a new DownloadReceiver.
     */
    private void registerReceiver2() {
        if (receiverRegistered) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (null != SdkContext.getInstance().getContext()) {
            SdkContext.getInstance().getContext().registerReceiver(new DownloadReceiver(), filter);
        }
        receiverRegistered = true;
        if (debugEnabled) {
            LogUtils.d(TAG, "[system download]  registDownloadReceiver().");
        }
    }

    /**
     * 下载完成后直接安装
     *
     * @param downloadId
     */
    public void onDownloadComplete(long downloadId) {
        // Ids never enqueued here, including the -1 default from the receiver, have no URL and are
        // ignored.
        String url = urlById.get(downloadId);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadBean downloadBean = downloadBeans.get(url);
        // The completion broadcast does not by itself mean success, so the code checks whether the
        // file exists at the stored path.
        if (downloadBean != null && FileUtils.isFileExists(downloadBean.getFilePath())) {
            downloadBean.setState(DownloadBean.DownloadState.DOWNLOAD_SUCC);//安装前先状态改成下载完成。
            downloadBeans.put(url, downloadBean);
            // The bean's own URL equals the map key set in startDownload; when there is no
            // ParamBean, the empty string reaches only a listener registered under "".
            notifyListener(downloadBean.getParamBean() == null ? "" : downloadBean.getParamBean().getUrl(), true);
            installApk(downloadBean);
        } else {
            if (debugEnabled) {
                LogUtils.d(TAG, "[system download]  download error,id:" + downloadId + ", file not exists.path:" + downloadBean.getFilePath());
            }
            // On failure the listener is told, and both map entries are dropped so the next
            // download() call enqueues afresh.
            notifyListener(url, false);
            removeDownload(url, downloadId);

        }
    }

    /**
     * Does nothing when the package has no launch intent; any exception is logged and swallowed.
     */
    public void openInstalledApp(String packageName) {
        try {
            if (debugEnabled) {
                LogUtils.d(TAG, "[system download]  openInstalledApp.packageName:" + packageName);
            }
            //打开应用 app
            Intent intent = SdkContext.getInstance().getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                SdkContext.getInstance().getContext().startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public void addListener(String url, DownloadCallback listener) {
        // A null listener is ignored.
        if (listener != null) {
            listeners.put(url, listener);
        }
    }

    public void removeListener(String url) {
        listeners.remove(url);
    }

    //是否正在下载中。
    public boolean isDownloading(ParamBean paramBean) {
        boolean isDownloading = false;
        if ((paramBean != null) && (!TextUtils.isEmpty(paramBean.getUrl()))) {
            DownloadBean downloadBean = downloadBeans.get(paramBean.getUrl());
            if (downloadBean != null) {
                if (downloadBean.getState() == DownloadBean.DownloadState.STARTED) {
                    isDownloading = true;
                }
            }
        }
        return isDownloading;
    }

    //安装apk
    private void installApk(DownloadBean downloadBean) {
        // Below API 24 nothing extra is needed before the installer opens.
        if (Build.VERSION.SDK_INT >= 24) { //处理7.0以上系统 安装权限
            try {
                //StrictMode 用来处理当某个app正在运行的时候进行覆盖安装 报错。 其原因在于 我们传递一个文件的路径到另外个app。（Exposed beyond app through Intent.getData()）
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        normalInstall(downloadBean);
    }

    /**
     * Without both storage permissions it returns with no entry recorded and no listener told, so
     * a later download() call tries again.
     */
    private void startDownload(ParamBean paramBean) {
        //检查读写外部存储权限（放在外部目录下得需要读写SD卡权限）
        if (!PermissionUtils.checkPermission(SdkContext.getInstance().getContext().getApplicationContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {

            if (debugEnabled) {
                LogUtils.e(TAG, "has no wirte external storage permission.  download not start. so return.");
            }
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(paramBean.getUrl()));
        request.setTitle(paramBean.getTitle());
        request.setMimeType("application/vnd.android.package-archive");
        // For example, title "A/B" gives "/mtads/A_B" and an empty title gives "/mtads/" plus the
        // URL's MD5, each followed by the TimeUtils string. Slashes are replaced so the title
        // cannot create subfolders.
        String fileName = mtadsPath + (TextUtils.isEmpty(paramBean.getTitle()) ? fileNameGenerator.generate(paramBean.getUrl()) : paramBean.getTitle().replace("/", "_").replace("\\", "_")) + TimeUtils.getBeijingTimeDateString1();
        if (debugEnabled) {
            LogUtils.d(TAG, "[system download] addToDownload(),url:" + paramBean.getUrl() + ",fileName:" + fileName);
        }
        //把下载文件放在手机 SD卡上
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        request.setVisibleInDownloadsUi(true);//以下载的文件是否显示在系统应用里。查看所有下载的东东。
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //通知栏显示 下载进度。

        // These two calls exist only from API 24, and setting both to false keeps the download
        // from waiting for idle or charging.
        if (Build.VERSION.SDK_INT >= 24) { //处理7.0以上系统
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }
        // The returned id is what the completion broadcast carries, so it becomes the key in
        // urlById.
        long currentDownloadReference = downloadManager.enqueue(request);//添加到下载队列
        //存文件路径，以及下载返回reference ID
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + fileName;
        DownloadBean downloadBean = new DownloadBean(paramBean, filePath, currentDownloadReference);//封装到自己的对象。
        // STARTED makes isDownloading true until onDownloadComplete runs for this id.
        downloadBean.setState(DownloadBean.DownloadState.STARTED);//1 表示下载没完成。
        downloadBeans.put(paramBean.getUrl(), downloadBean);
        urlById.put(currentDownloadReference, paramBean.getUrl());
        if (debugEnabled) {
            LogUtils.d(TAG, "[system download] addToDownload(), added to download.id:" + currentDownloadReference);
        }
    }

    /**
     * Installs whenever an entry exists and its file is present, whatever its state, and notifies
     * no listener.
     */
    public void installDownloaded2(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadBean downloadBean = downloadBeans.get(url);
        if (downloadBean != null && FileUtils.isFileExists(downloadBean.getFilePath())) {
            if (debugEnabled) {
                LogUtils.d(TAG, "[system download]  installDownloaded().");
            }
            installApk(downloadBean);
        }

    }

    private void normalInstall(DownloadBean downloadBean) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkfile = new File(downloadBean.getFilePath());
        // Plain file URI; the branches below set the data again either way.
        intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");

        //兼容7.0
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the host package name plus ".fileprovider". getUriForFile throws if
            // no provider with that authority, with a path covering the Downloads file, is
            // declared.
            Uri contentUri = FileProvider.getUriForFile(SdkContext.getInstance().getContext(), SdkContext.getInstance().getContext().getPackageName() + ".fileprovider", apkfile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            if (debugEnabled) {
                LogUtils.d(TAG, "[system download] normalInstall  android N 安装。 ");
            }
        } else {
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (debugEnabled) {
                LogUtils.d(TAG, "[system download] normalInstall older than android N 安装。 ");
            }
        }
        SdkContext.getInstance().getContext().startActivity(intent);
    }

    /**
     * Returns true only for a DOWNLOAD_SUCC entry whose file exists; a missing file also drops the
     * entry, so download() will enqueue it again.
     */
    public boolean isDownloaded(ParamBean paramBean) {
        if (paramBean == null || TextUtils.isEmpty(paramBean.getUrl())) {
            return false;
        } else {

            DownloadBean downloadBean = downloadBeans.get(paramBean.getUrl());
            if (downloadBean != null) {
                if (downloadBean.getState() == DownloadBean.DownloadState.DOWNLOAD_SUCC) {

                    boolean isDownloadedSDK = FileUtils.isFileExists(downloadBean.getFilePath());

                    if (!isDownloadedSDK) {
                        removeDownload(paramBean.getUrl(), downloadBean.getDownloadId());
                    }
                    return isDownloadedSDK;
                }
            }

            return false;
        }
    }

}
