/*
 * Stand-in for Kuaishou ad SDK (com.kwad.sdk.api, not served; an ad service): only the members
 * the app's adapters call. Loads answer through the given listener with a plain view; nothing is
 * earned or reported anywhere.
 */
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static void init(Context context, SdkConfig config) {
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
