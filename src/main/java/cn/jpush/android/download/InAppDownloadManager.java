/*
 * Forwards in-app download requests to a service. A lazily created shared instance holds a
 * context, and add2 starts the service with an intent that the download2 manager builds under the
 * "download_add" action.
 */
package cn.jpush.android.download;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.download2.DownloadEntry;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.report.ActionReporter;

public class InAppDownloadManager {

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile InAppDownloadManager instance;
    private Context context;


    public InAppDownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls return that instance and ignore their
     * argument.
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

    public void add2(DownloadEntry entry) {
        Logger.debug("InAppDownloadManagerHelper", "DownloadManager==>add()");
        try {
            if (context == null || entry == null) {
                Logger.error("InAppDownloadManagerHelper", "[add] unexpected error, context: " + context + ", entry: " + entry);
                // Only a non-null entry has a message id to report the error against.
                if (entry != null) {
                    ActionReporter.reportError(context, "add", entry.messageId);
                }
                return;
            }
            Intent intent = cn.jpush.android.download2.InAppDownloadManager.getInstance(context).getIntent(entry, "download_add");
            // No service is started when no intent is returned.
            if (intent != null) {
                context.startService(intent);
            }
        } catch (Throwable t) {
            Logger.error("InAppDownloadManagerHelper", "[add] start service failed, " + t.getMessage());
        }
    }
}
