package playstats;

/**
 * What is known of one playback for its report.
 */
public class PlayInfo {

    String key;
    String url;
    long position;
    long duration;
    int bufferingCount;
    int state;
    boolean started;
    String error;
    boolean localFile;

    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }
}
