/*
 * Contract for a player that prepares a cached source, reports download failure and a recorded
 * position, and builds media options. It also receives the PlayerListener callbacks.
 */
package com.renvozo.chaos.player;

import android.content.Context;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.renvozo.chaos.dispatcher.DispatchCallBack;

import playstats.MediaOptions;

public interface Player extends PlayerListener {

        /**
         * Returned by getRecordedPosition when no position has been recorded.
         */
        int INVALID_POSITION = -1;

        void setListener(CacheListener listener);

        boolean hasDownloadError();

        String prepareSource(Context context, HttpProxyCacheServer proxy, PlayerSource playerSource);

        int getRecordedPosition();

        void setDispatcherCallback(DispatchCallBack dispatcherCallback);

        MediaOptions buildMediaOptions(int actualRequestType, boolean hasDnsParse);
    }
