package playstats;

/**
 * Playback events of the reward player's proxy (DefaultProxyPlayer forwards them; the reward
 * module's PlayStatsCollector records them).
 */
public interface PlayStatsListener {
    void onError(long time, String error);

    void setVideoInfo(String vid, String url);

    void onPlayStart();

    void onBufferingStart(long position);

    void onBufferingEnd();

    void onFirstFrame(int vdecType);

    void onRestart(long playPosition);

    void onPlayStopped(long mediaTime, long playTime);

    void onPositionChanged(long mediaTime, long playTime);
}
