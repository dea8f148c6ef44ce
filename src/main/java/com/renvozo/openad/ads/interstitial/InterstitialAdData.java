package com.renvozo.openad.ads.interstitial;

import android.app.Activity;

public interface InterstitialAdData {

    /**
     * 展示插屏广告
     */
    void showInterstitialAd(Activity activity);
}
