/*
 * Stand-in for Kuaishou ad SDK (com.kwad.sdk.api, not served; an ad service): only the members
 * the app's adapters call. Loads answer through the given listener with a plain view; nothing is
 * earned or reported anywhere.
 */
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;

public class KsInterstitialAd {
    private AdInteractionListener listener;

    public void setAdInteractionListener(AdInteractionListener listener) { this.listener = listener; }

    public int getECPM() { return 0; }
    public void setBidEcpm(int price) { }
    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) { }

    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public interface AdInteractionListener {
        void onAdClicked();
        void onAdShow();
        void onAdClosed();
        void onPageDismiss();
        void onVideoPlayError(int code, int extra);
        void onVideoPlayEnd();
        void onVideoPlayStart();
        void onSkippedAd();
    }
}
