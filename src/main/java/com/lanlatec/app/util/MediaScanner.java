/*
 * Asks the system media scanner to index single files through the application context, skipping
 * paths that DirUtils.exists rejects. ScanCallback can be passed as the listener to rescan a file
 * a limited number of times while the scanner reports no Uri for it.
 */
package com.lanlatec.app.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.renvozo.library.application.BaseApplication;
import com.lanlatec.ttmj.StringDecoder;

import files.DirUtils;

public class MediaScanner {

    public static final String TAG = "".substring(0);

    /**
     * 扫描文件
     *
     * @param filePath    需要扫描的文件
     */
    public static void scanFile(String filePath) {
        // No MIME types are passed, and the scan runs asynchronously, so this returns before
        // indexing ends.
        if (DirUtils.exists(filePath)) {
            MediaScannerConnection.scanFile(BaseApplication.getApplication(),
                    new String[]{filePath},
                    null,
                    null);
        }
    }

    /**
     * 扫描
     *
     * @param filePath 需要扫描的文件
     * @param listener 监听
     */
    public static void scanFileWithListener(String filePath,
                                            MediaScannerConnection.MediaScannerConnectionClient listener) {
        if (DirUtils.exists(filePath)) {
            MediaScannerConnection.scanFile(BaseApplication.getApplication(),
                    new String[]{filePath},
                    null,
                    listener);
        }
    }

    public static class ScanCallback implements MediaScannerConnection.MediaScannerConnectionClient {

        /**
         * The count of rescans still allowed. It is shared by every path scanned with this
         * callback instance.
         */
        int remainingRetries;

        public ScanCallback(int retries) {
            remainingRetries = retries;
        }

        public void onMediaScannerConnected() {}

        public void onScanCompleted(String path, Uri uri) {
            Logger.debug(TAG,
                    StringDecoder.decode(new byte[]{}
                            , new byte[]{}) + path
                            + StringDecoder.decode(new byte[]{}
                            , new byte[]{}) + uri
                            + StringDecoder.decode(new byte[]{}
                            , new byte[]{}) + remainingRetries);
            // A null Uri means the scan failed. Each retry decrements the counter and rescans with
            // this same callback, so a retries value of 2 allows at most 3 scans in all.
            if (uri == null && remainingRetries > 0) {
                remainingRetries--;
                MediaScannerConnection.scanFile(BaseApplication.getApplication(),
                        new String[]{path},
                        null,
                        this);
            }
        }
    }
}
