package cn.jpush.android.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.download2.DownloadEntry;
import cn.jpush.android.helper.DownloadReporter;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.report.ActionReporter;
import cn.jpush.android.util.CommonServiceResolver;

public class InAppDownloadManager {

    private static InAppDownloadManager instance;
    private Context context;


    public InAppDownloadManager(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept for the life of the process; contexts passed on
     * later calls are ignored.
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
        }
        // Still null when no service class name was found or the name lookup threw; only these
        // outcomes are reported here.
        if (intent == null) {
            // report that no service intent could be built for this download
            DownloadReporter.report(entry.messageId, 1256, context);
        }
        return intent;
    }


    public void add2(DownloadEntry entry) {
        Logger.debug("InAppDownloadManagerHelper", "DownloadManager==>add()");
        // Any failure, including from startService, is logged and never reaches the caller.
        try {
            // Both are checked here because getIntent and startService each depend on the context.
            if (context == null || entry == null) {
                Logger.error("InAppDownloadManagerHelper", "[add] unexpected error, context: " + context + ", entry: " + entry);
                if (entry != null) {
                    ActionReporter.reportError(context, "add", entry.messageId);
                }
                return;
            }
            Intent intent = getIntent(entry, "download_add");
            // A null intent means no service is started; getIntent has already logged and reported
            // why.
            if (intent != null) {
                context.startService(intent);
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadManagerHelper", "[add] start service failed, " + t.getMessage());
        }
    }
}
