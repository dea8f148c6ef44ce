package com.renvozo.chaos.player;

import android.content.Context;

import com.danikula.videocache.e_2;
import com.danikula.videocache.k_2;
import com.renvozo.chaos.dispatcher.DispatchCallBack;

import playstats.MediaOptions;

public interface Player extends PlayerListener {

        /**
         * Value getRecordedPosition gives when no position was recorded, as CachedMediaPlayer
         * does.
         */
        int INVALID_POSITION = -1;

        void setListener(e_2 listener);

        boolean hasDownloadError();

        /**
         * Returns the URL to hand to the underlying player, which may be a local file URL.
         */
        String prepareSource(Context context, k_2 proxy, PlayerSource playerSource);

        int getRecordedPosition();

        void setDispatcherCallback(DispatchCallBack dispatcherCallback);

        MediaOptions buildMediaOptions(int actualRequestType, boolean hasDnsParse);
    }
