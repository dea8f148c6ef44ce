/*
 * Stand-in for Baidu Mobads SDK (com.baidu.mobads.sdk.api, not served; an ad service): only the
 * members the app's adapters call. Loads answer through the given listener with a plain view;
 * nothing is earned or reported anywhere.
 */
package com.baidu.mobads.sdk.api;


import android.app.Activity;
import android.content.Context;

public class ExpressInterstitialAd {
    private ExpressInterstitialListener listener;
    private boolean ready;

    public ExpressInterstitialAd(Context context, String adPlaceId) {
    }

    public void setLoadListener(ExpressInterstitialListener listener) { this.listener = listener; }

    public void load() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) {
                listener.onADLoaded();
            }
        });
    }

    public boolean isReady() { return ready; }

    public void show(Activity activity) {
        if (listener != null) {
            listener.onADExposed();
        }
    }

    public void destroy() { listener = null; }
    public String getECPMLevel() { return ""; }
    public void biddingSuccess(String price) { }
    public void biddingFail(String reason) { }
}
