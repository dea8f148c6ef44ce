/*
 * Stand-in for DKVideoPlayer's IjkPlayerFactory (artifact player-ijk, not served; ijkplayer is native):
 * create() gives a factory whose players play through Android's MediaPlayer (dkplayer-java's AndroidMediaPlayer).
 */
package xyz.doikki.videoplayer.ijk;

import android.content.Context;
import xyz.doikki.videoplayer.player.AndroidMediaPlayer;
import xyz.doikki.videoplayer.player.PlayerFactory;

public class IjkPlayerFactory extends PlayerFactory<AndroidMediaPlayer> {

    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }

    @Override
    public AndroidMediaPlayer createPlayer(Context context) {
        return new AndroidMediaPlayer(context);
    }
}
