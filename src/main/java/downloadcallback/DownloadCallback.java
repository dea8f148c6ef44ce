package downloadcallback;

/**
 * What a caller of an ad APK download hears: start, the tip dialog shown or closed, and the
 * download's end (success, failure, pause, cancel).
 */
public interface DownloadCallback {
    void onDownloadStart();

    void onDialogVisibilityChanged(boolean show);

    void onDownloadSuccess();

    void onDownloadFailure();

    void onDownloadPause();

    void onDownloadCancel();
}
