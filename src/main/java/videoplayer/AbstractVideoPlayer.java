package videoplayer;

import com.renvozo.openad.ads.reward.module.player.widget.MTRewardPlayerView;

/**
 * A video player as the reward module sees it. Two kinds implement it: the player view
 * (MTRewardPlayerView: callback, volume, frames, start/resume/pause, data source) and the
 * MediaPlayer wrapper (SystemVideoPlayer: start2/pause2/openAndPrepare/release2). Both report
 * isPlaying, position and duration; each overrides the operations it has, the others do nothing.
 */
public interface AbstractVideoPlayer {
    boolean isPlaying();

    long getCurrentPosition();

    long getVideoTotalTime();

    default void registerPlayerCallback(MTRewardPlayerView.IPlayerCallback playerCallback) {
    }

    default void updateVolume(boolean volumeOpen) {
    }

    default void showFirstFrame() {
    }

    default void showCurrentFrame() {
    }

    default void start() {
    }

    default void resume() {
    }

    default void pause() {
    }

    default void release() {
    }

    default void logVideoPlay() {
    }

    default void restartPlayer() {
    }

    default boolean isExternalPlayback() {
        return false;
    }

    default void setDataSourcePath(String path) {
    }

    default void setDataSourceUrl(String url) {
    }

    default void start2() {
    }

    default void pause2() {
    }

    default void openAndPrepare() {
    }

    default void release2() {
    }
}
