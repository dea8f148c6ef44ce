/*
 * Adds a step that shows the interstitial ad in a given Activity.
 */
package com.renvozo.openad.ads.inner.listener;

import android.app.Activity;

public interface InterstitialAdDataNotifyListener extends AdDataNotifyListener {
    void showInterstitialAd(Activity activity);
}
