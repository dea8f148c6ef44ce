package videoplayer;

import com.renvozo.openad.ads.reward.module.player.widget.MTRewardPlayerView;

/**
 * The reward player engine (MTAdPlayerImpl) as its view (MTRewardPlayerView) drives it.
 */
public interface VideoPlayer {
    void setPlayerCallback(MTRewardPlayerView.IPlayerCallback callback);

    void setMute(boolean volumeOpen);

    /** Shows the first frame again (before a replay). */
    void resetView();

    /** The view is attached: show the current frame. */
    void onAttached();

    /** Starts playback once path, player and surface are there. */
    void openVideo();

    void resume();

    boolean isPlaying();

    void pause();

    long getCurrentPosition();

    long getVideoTotalTime();

    void onDetached();

    void release();

    /** Sets the data source again and prepares. */
    void invalidate();

    void restartPlayer();

    boolean isPaused();

    void setDataSourcePath(String path);

    void setDataSourceUrl(String url);
}
