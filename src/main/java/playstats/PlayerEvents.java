/*
 * Records a player's callbacks into one PlayInfo: each event overwrites the field it concerns, so
 * the object holds the latest position, duration, state and error written, plus a running count of
 * buffering starts. PlayerCore creates it with its own PlayInfo, so what is recorded here is what
 * PlayerCore exposes and reads for its request parameters.
 */
package playstats;

import com.renvozo.chaos.player.PlayerListener;

/**
 * Playback events of one video collected for its play report: the state, position, buffering
 * count and errors.
 */
public class PlayerEvents implements PlayerListener {

    final PlayInfo playInfo;

    /**
     * Package-private, and the PlayInfo is held by reference, so writes here are seen by the
     * object that passed it in.
     */
    PlayerEvents(PlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    public void setSource(String key, String url) {
        playInfo.key = key;
        playInfo.url = url;
    }

    @Override
    public void onPositionChanged(long newPosition) {
        playInfo.position = newPosition;
    }

    @Override
    public void onProgress(long position, long videoDuration, boolean isFinalize) {
        playInfo.position = position;
        playInfo.duration = videoDuration;
    }

    @Override
    public void onBufferingStart(long videoCurPosition) {
        // Counts starts only; onBufferingEnd records nothing, so two stalls give 2 whatever their
        // length.
        playInfo.bufferingCount++;
    }

    @Override
    public void onError(long curPosition, String error) {
        playInfo.error = error;
    }

    @Override
    public void onBufferingEnd() {
    }

    @Override
    public void onSeekComplete(long videoCurPosition) {
        playInfo.position = videoCurPosition;
    }

    @Override
    public void onPlaybackStopped(long videoCurPosition, long videoDuration) {
        playInfo.position = videoCurPosition;
        playInfo.duration = videoDuration;
    }

    @Override
    public void onPlayStart() {
        playInfo.started = true;
    }

    @Override
    public void onPlayStateChanged(int state) {
        playInfo.state = state;
    }
}
