package com.renvozo.openad.common.core;

import com.renvozo.openad.common.http.HttpClient;

/** Ends the work of an ad network's load when its schedule is cancelled: its tagged requests stop. */
public final class AdnManager {

    public static final AdnManager INSTANCE = new AdnManager();

    private AdnManager() {
    }

    public void onCancel(String adnClasspath) {
        HttpClient.executor.cancel(adnClasspath);
    }
}
