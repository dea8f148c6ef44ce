/*
 * Reports whether the active network is connected; a null context, no ConnectivityManager or no
 * active network all count as offline.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the cache's connection factories.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Requires an established connection; a network that is still connecting gives false.
        return info != null && info.isConnected();
    }
}
