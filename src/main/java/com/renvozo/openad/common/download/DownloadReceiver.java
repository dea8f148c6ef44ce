/*
 * Receives DownloadManager broadcasts. On completion it reads the download id, using -1 when
 * absent, and hands it to the AdDownloadManager singleton to install or report failure. On a
 * notification click it opens the system downloads list.
 */
package com.renvozo.openad.common.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.openad.common.util.LogUtils;

public class DownloadReceiver extends BroadcastReceiver {
    private final static String TAG = "DownloadReceiver";

    private static final boolean debugEnabled = LogUtils.isEnabled;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (debugEnabled) {
            LogUtils.d(TAG, "[system download]  intent.getAction():" + intent.getAction() + ",id:" + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        }
        // Only the completion action is in the filter that AdDownloadManager registers; the click
        // branch runs only if this receiver gets that action some other way.
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            AdDownloadManager.getInstance().onDownloadComplete(downloadApkId);
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            Intent broadcast = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // Required because a receiver's context is not an Activity.
            broadcast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(broadcast);
        }
    }

}
