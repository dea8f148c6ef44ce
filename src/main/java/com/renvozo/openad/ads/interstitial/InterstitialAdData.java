/*
 * Contract for an ad network's interstitial ad, which an activity can show. A listener set through
 * setInterstitialAdListener receives its show, click, close, skip, video playback and error
 * events, with errors carrying a code and message.
 */
package com.renvozo.openad.ads.interstitial;

import android.app.Activity;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;

public interface InterstitialAdData extends IAdnData {

    /**
     * 展示插屏广告
     */
    void showInterstitialAd(Activity activity);

    void setInterstitialAdListener(InterstitialInteractionListener listener);

    interface InterstitialInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdClosed();

        void onPageDismiss();

        void onSkippedAd();

        void onVideoPlayStart();

        void onVideoPlayEnd();

        void onVideoPlayError();

        void onError(int code, String msg);
    }
}
