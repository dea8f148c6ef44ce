package contract;

/**
 * Whether the download of the reward ad's app was started from its banner (shared by the reward
 * screen and its close dialog).
 */
public interface DownloadStateListener {
    boolean isDownloadClicked();

    void setDownloadClicked(boolean clicked);
}
