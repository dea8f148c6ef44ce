/*
 * Loads one Tencent unified interstitial and reports it to the IAdn only after it has rendered.
 * load builds the UnifiedInterstitialAD with an anonymous listener and starts the request. onNoAD
 * and onRenderFail report failure, while onRenderSuccess creates the InterstitialAdDataImpl, binds
 * its notify listener and hands it to the network. Showing and destroying go through that notify
 * listener to the stored SDK object, and SDK exposure, click and close events are passed to the
 * data object and the monitor listener.
 */
package com.renvozo.openad.tencentlib.adapter;

import android.app.Activity;

import com.renvozo.openad.ads.inner.listener.InterstitialAdDataNotifyListener;
import com.renvozo.openad.ads.interstitial.InterstitialAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import report.AdReporter;

public class TencentInterstitialLoader extends TencentBaseLoader {
    /**
     * Set in load and cleared by the data object's onDestroy, after which show requests do
     * nothing.
     */
    private UnifiedInterstitialAD iad;
    private InterstitialAdDataImpl adData;

    private OnMonitEventListener monitorListener;
    /**
     * Set by onAdPre. It gates the one-time bid report and exposure report.
     */
    private boolean adPrepared;
    private boolean ecpmReported;
    private boolean exposureReported;

    public TencentInterstitialLoader(AdRequestParams requestParams, IAdn adNetwork) {
        super(requestParams, adNetwork);
        monitorListener = adNetwork == null ? null : adNetwork.getReportBean();
    }

    /**
     * Reports the winning price against the interstitial at most once, after the ad is prepared.
     */
    private void reportPreEcpm(int ecpm) {
        if (adPrepared && !ecpmReported) {
            ecpmReported = true;
            AdReporter.reportBiddingResult(iad, ecpm, true);
        }
    }

    private void reportExposure() {
        if (monitorListener != null && adPrepared && !exposureReported) {
            monitorListener.onRenderExposured("gdt");
            exposureReported = true;
        }
    }

    /**
     * Reported on every click, with no once-flag.
     */
    private void reportClick() {
        if (monitorListener != null) {
            monitorListener.onClicked("gdt");
        }
    }

    /**
     * Needs non-null params with an activity; TencentAdLoader checks this before calling.
     */
    public void load() {
        iad = new UnifiedInterstitialAD(requestParams.getActivity(), requestParams.getAdPosId(), new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError adError) {
                // The failure carries the SDK message, or an empty string when the error is null.
                if (adNetwork != null) {
                    adNetwork.on3rdSdkFail(
                            new MeituAdException(-2106,
                                    adError != null ? adError.getErrorMsg() : ""));
                }
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {
                // Events that arrive before onRenderSuccess find no data object and reach only the
                // monitor path.
                if(adData != null){
                    adData.onAdShow();
                }
                reportExposure();
            }

            @Override
            public void onADClicked() {
                if(adData != null){
                    adData.onAdClicked();
                }
                reportClick();
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {
                if(adData != null){
                    adData.onAdClosed();
                }
            }

            // Success is reported here rather than in onADReceive, so the network only ever
            // receives an ad that has rendered.
            @Override
            public void onRenderSuccess() {
                if(adNetwork != null){
                    adData = new InterstitialAdDataImpl(false);

                    adData.setInterstitialAdDataNotifyListener(new InterstitialAdDataNotifyListener() {
                        @Override
                        public void onAdPre(int ecpm) {
                            adPrepared = true;
                            reportPreEcpm(ecpm);
                        }

                        @Override
                        public void onBiddingFailed() {
                            AdReporter.reportBiddingResult(iad, 0, false);
                        }

                        @Override
                        public void onDestroy() {
                            // Destroys and clears the SDK object, which turns later show requests
                            // into no-ops.
                            if (iad != null) {
                                iad.destroy();
                                iad = null;
                            }
                        }

                        @Override
                        public void showInterstitialAd(Activity activity) {
                            if (iad != null){
                                iad.show(activity);
                            }
                        }
                    });
                    adNetwork.on3rdSdkSucc(adData);
                }
            }

            @Override
            public void onRenderFail() {
                // A render failure is reported with code -2107 and an empty message.
                if (adNetwork != null) {
                    adNetwork.on3rdSdkFail(
                            new MeituAdException(-2107, ""));
                }
            }
        });
        // iad is assigned before the request starts, so the bid reports and show requests made
        // from callbacks find it.
        iad.loadAD();
    }
}
