package com.renvozo.openad.ads.reward.module.player.preload;

import com.renvozo.openad.ads.reward.RewardVideoAdDataImpl;
import com.renvozo.openad.ads.reward.module.player.widget.SystemVideoPlayer;

/**
 * The video RewardPreloader keeps ready: its url, the prepared player, whether it plays from the
 * file cache, and the ad it belongs to.
 */
class PreloadEntry {
    private final String url;
    private final SystemVideoPlayer player;
    private final boolean fileCache;
    private final RewardVideoAdDataImpl ad;

    PreloadEntry(String url, SystemVideoPlayer player) {
        this(url, player, false, null);
    }

    PreloadEntry(String url, SystemVideoPlayer player, boolean fileCache, RewardVideoAdDataImpl ad) {
        this.url = url;
        this.player = player;
        this.fileCache = fileCache;
        this.ad = ad;
    }

    String getUrl() {
        return url;
    }

    SystemVideoPlayer getPlayer() {
        return player;
    }

    boolean isFileCache() {
        return fileCache;
    }

    RewardVideoAdDataImpl getAd() {
        return ad;
    }

    /** The player is gone (release2 drops its MediaPlayer). */
    boolean isReleased() {
        return player == null || player.mediaPlayer == null;
    }
}
