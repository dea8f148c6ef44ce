/*
 * Loads one full-screen video ad through the SDK and offers it to the IAdn network as an
 * InterstitialAdDataImpl, or reports a MeituAdException if the load fails. Showing is deferred:
 * the wrapper's showInterstitialAd attaches the interaction listener and then shows the ad in the
 * caller's Activity, and onDestroy only drops the reference so that later shows do nothing. The
 * shared flags limit the bidding-success and exposure reports to one each, after onAdPre, while
 * every click is reported.
 */
package com.renvozo.openad.toutiaolib;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.renvozo.openad.ads.inner.listener.InterstitialAdDataNotifyListener;
import com.renvozo.openad.ads.interstitial.InterstitialAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.bean.adn.AdSize;
import report.AdEventReporter;

public class InterstitialAdLoader {

    private TTAdNative adNative;
    private AdRequestParams requestParams;
    private IAdn adNetwork;


    private InterstitialAdDataImpl interstitialAdData;
    /**
     * Holds the loaded ad between load and show; once onDestroy clears it, showInterstitialAd has
     * nothing to show.
     */
    private TTFullScreenVideoAd fullScreenAd;
    private OnMonitEventListener reportListener;

    private boolean preDisplayed;
    private boolean preReported;
    private boolean exposureReported;

    public InterstitialAdLoader(TTAdNative adNative, AdRequestParams requestParams, IAdn adNetwork) {
        this.adNative = adNative;
        this.requestParams = requestParams;
        this.adNetwork = adNetwork;
        // Taken from the network once; when it is null, the exposure and click reports are
        // skipped.
        this.reportListener = adNetwork != null ? adNetwork.getReportBean() : null;
    }

    /**
     * Sends the success bidding result once per loader, and only after onAdPre has set
     * preDisplayed.
     */
    private void reportAdPre(int interfaceType) {
        if (preDisplayed && !preReported) {
            preReported = true;
            AdEventReporter.notifyBiddingResult(fullScreenAd, interfaceType, true);
        }
    }

    private void reportExposure() {
        if (reportListener != null && preDisplayed && !exposureReported) {
            reportListener.onRenderExposured("toutiao");
            exposureReported = true;
        }
    }

    private void reportClick() {
        if (reportListener != null) {
            reportListener.onClicked("toutiao");
        }
    }


    public void load() {
        // 360x360 is the size used when the request parameters give none.
        int expressWidth = 360;
        int expressHeight = 360;
        AdSize size = requestParams.getExpressViewAcceptedSize();
        if (size != null) {
            expressWidth = size.getWidth();
            expressHeight = size.getHeight();
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(requestParams.getAdPosId()) // 广告位id
                .setAdLoadType(TTAdLoadType.LOAD)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setOrientation(1)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                if (adNetwork != null) {
                    // The SDK code and message go into the message text, while the exception code
                    // is always -2106.
                    adNetwork.on3rdSdkFail(new MeituAdException(-2106, "code=" + code + ", message=" + message));
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                // A null ad is reported as a 2004 failure instead of being wrapped.
                if (ad != null) {
                    fullScreenAd = ad;
                    interstitialAdData = new InterstitialAdDataImpl(false);
                    interstitialAdData.setInterstitialAdDataNotifyListener(new InterstitialAdDataNotifyListener() {
                        @Override
                        public void onBiddingFailed() {

                        }

                        @Override
                        public void onAdPre(int interfaceType) {
                            // Must come before reportAdPre, which checks it; reportExposure checks
                            // it as well.
                            preDisplayed = true;
                            reportAdPre(interfaceType);
                        }

                        @Override
                        public void showInterstitialAd(final Activity activity) {
                            if (fullScreenAd != null) {
                                // The listener is attached at show time, so each call replaces the
                                // one set by the previous call before the ad is shown.
                                fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                    @Override
                                    public void onAdShow() {
                                        if (interstitialAdData != null) {
                                            interstitialAdData.onAdShow();
                                        }
                                        // Only the first show after onAdPre is reported as an
                                        // exposure.
                                        reportExposure();
                                    }

                                    @Override
                                    public void onAdVideoBarClick() {
                                        if (interstitialAdData != null) {
                                            interstitialAdData.onAdClicked();
                                        }
                                        // A tap on the video bar counts as a click and is reported
                                        // every time.
                                        reportClick();
                                    }

                                    @Override
                                    public void onAdClose() {
                                        if (interstitialAdData != null) {
                                            interstitialAdData.onAdClosed();
                                        }
                                    }

                                    @Override
                                    public void onVideoComplete() {
                                        if (interstitialAdData != null) {
                                            interstitialAdData.onVideoPlayEnd();
                                        }
                                    }

                                    @Override
                                    public void onSkippedVideo() {
                                        if (interstitialAdData != null) {
                                            interstitialAdData.onSkippedAd();
                                        }
                                    }
                                });
                                // The ad is shown in the Activity the caller passes, not in one
                                // held by the loader.
                                fullScreenAd.showFullScreenVideoAd(activity);
                            }
                        }

                        @Override
                        public void onDestroy() {

                            // Only the reference is dropped and nothing is called on the SDK ad;
                            // afterwards showInterstitialAd does nothing.
                            if (fullScreenAd != null) {
                                fullScreenAd = null;
                            }
                        }
                    });
                    // Without a network, the wrapper is built but never handed to anyone.
                    if (adNetwork != null) {
                        adNetwork.on3rdSdkSucc(interstitialAdData);
                    }
                } else {
                    if (adNetwork != null) {
                        adNetwork.on3rdSdkFail(new MeituAdException(2004, "ad data is null"));
                    }
                }
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }
}
