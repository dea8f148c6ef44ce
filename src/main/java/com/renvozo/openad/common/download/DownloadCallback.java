package com.renvozo.openad.common.download;

/** What a caller of an ad APK download hears: the tip dialog's answer and the download's end. */
public interface DownloadCallback {
    void onTipsDialogShown(boolean confirmed);

    void onDownloadSuccess();

    void onDownloadFailed();
}
