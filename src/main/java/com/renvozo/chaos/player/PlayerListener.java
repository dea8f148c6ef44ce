/*
 * Playback callbacks that a player receives from the media engine: position, progress, buffering,
 * seeks, errors, start, stop and state changes.
 */
package com.renvozo.chaos.player;

public interface PlayerListener {

        void onPositionChanged(long newPosition);

        void onProgress(long position, long videoDuration, boolean isFinalize);

        void onBufferingStart(long videoCurPosition);


        void onError(long curPosition, String error);

        void onBufferingEnd();

        void onSeekComplete(long videoCurPosition);

        void onPlaybackStopped(long videoCurPosition, long videoDuration);

        void onPlayStart();
    
        void onPlayStateChanged(int state);
    }
