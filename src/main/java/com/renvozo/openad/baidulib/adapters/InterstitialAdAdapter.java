/*
 * Loads and shows an express interstitial ad. The constructor builds an InterstitialAdDataImpl and
 * attaches InterstitialDataListener, so the host-facing object exists before loading. loadAd
 * creates the SDK ad with InterstitialLoadListener and starts it. onADLoaded then sets the ECPM
 * level and hands adData to adn once. After that the host calls onAdPre to report the win,
 * showInterstitialAd to display the ad, and onDestroy to release it. destroyAd clears both
 * references, and the null checks then make any later callback do nothing.
 */
package com.renvozo.openad.baidulib.adapters;

import android.app.Activity;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.renvozo.openad.ads.inner.listener.InterstitialAdDataNotifyListener;
import com.renvozo.openad.ads.interstitial.InterstitialAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.baidulib.util.BiddingUtil;

public class InterstitialAdAdapter extends BaseAdLoader {

    /**
     * Created in loadAd; null before loading and after destroyAd.
     */
    private ExpressInterstitialAd interstitialAd;
    /**
     * Created in the constructor; destroyAd sets it to null.
     */
    private InterstitialAdDataImpl adData;
    private OnMonitEventListener monitorListener;

    private boolean bidReported;
    private boolean exposureReported;
    private boolean adPreReceived;

    public InterstitialAdAdapter(AdRequestParams requestParams, IAdn adn) {
        super(requestParams, adn);
        initAdapter();
    }

    /**
     * The win is reported at most once, only after onAdPre.
     */
    private void reportEcpm(int ecpm) {
        if (adPreReceived && !bidReported) {
            bidReported = true;
            BiddingUtil.onBiddingResult(interstitialAd, ecpm, true);
        }
    }

    private void initAdapter() {
        LogUtils.d("[AdNetwork][Baidu] BaiduInterstitialAdLoadInteractive.init()");
        monitorListener = (adn == null) ? null : adn.getReportBean();
        adData = new InterstitialAdDataImpl(false);
        adData.setInterstitialAdDataNotifyListener(new InterstitialDataListener());
    }

    private void reportExposure() {
        if (null != monitorListener && adPreReceived && !exposureReported) {
            monitorListener.onRenderExposured("baidu");
            exposureReported = true;
        }
    }

    private void reportClick() {
        if (null != monitorListener) {
            monitorListener.onClicked("baidu");
        }
    }

    private class InterstitialDataListener implements InterstitialAdDataNotifyListener {

        @Override
        public void onAdPre(int ecpm) {
            LogUtils.d("[AdNetwork][Baidu] BaiduInterstitialAdLoadInteractive.onAdPre()");
            adPreReceived = true;
            // After destroyAd the flag is still set but no win is reported. reportEcpm's own flag
            // keeps any report to one.
            if (interstitialAd != null) {
                reportEcpm(ecpm);
            }
        }

        @Override
        public void onBiddingFailed() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInterstitialAdLoadInteractive.onBiddingFailed()");
            // The loss report has no flag check, so each call reports with a price of 0.
            BiddingUtil.onBiddingResult(interstitialAd, 0, false);
        }

        @Override
        public void onDestroy() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInterstitialAdLoadInteractive.onDestroy()");
            destroyAd();
        }

        @Override
        public void showInterstitialAd(Activity activity) {
            LogUtils.d("[AdNetwork][Baidu] BaiduInterstitialAdLoadInteractive.showInterstitialAd()");
            // When the ad is not ready, the host receives onError -2107 and the ad is destroyed.
            // Later show calls then find interstitialAd null and take this same branch.
            if (interstitialAd != null && interstitialAd.isReady()) {
                interstitialAd.show(activity);
            } else {
                LogUtils.d("[AdNetwork][Baidu] BaiduInterstitialAdLoadInteractive.ad has showed or expired.");
                if (adData != null) {
                    adData.onError(-2107, "ad showed or has expired.");
                }
                destroyAd();
            }
        }
    }

    private class InterstitialLoadListener implements ExpressInterstitialListener {

        @Override
        public void onADLoaded() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInterstitialAdLoadInteractive.onInterstitialAdLoad()");
            // After destroyAd a late load result is dropped here.
            if (adData == null) {
                return;
            }
            // The ECPM level is read from the loaded ad before adData reaches adn.
            adData.setECPMLevel(BiddingUtil.getECPMLevel(interstitialAd));
            if (adn != null) {
                adn.on3rdSdkSucc(adData);
            }
            // adn is cleared so only one success reaches it. The onNoAd and onAdFailed checks then
            // skip it too.
            adn = null;
        }

        @Override
        public void onNoAd(int code, String message) {
            if (adn != null) {
                // No-ad uses code 2004; onAdFailed uses -2106.
                MeituAdException exception = new MeituAdException(2004,
                        "code:" + code + ", message:" + message);
                adn.on3rdSdkFail(exception);
            }
        }

        @Override
        public void onAdFailed(int code, String message) {
            if (adn != null) {
                MeituAdException exception = new MeituAdException(-2106,
                        "code:" + code + "," + "message:" + message);
                adn.on3rdSdkFail(exception);
            }
        }

        @Override
        public void onLpClosed() {

        }

        @Override
        public void onADExposed() {
            if (adData != null) {
                adData.onAdShow();
            }
            // Counted only if onAdPre came first, and at most once.
            reportExposure();
        }

        @Override
        public void onADExposureFailed() {

        }

        @Override
        public void onAdClick() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInterstitialAdLoadInteractive.onAdClick()");
            if (adData != null) {
                adData.onAdClicked();
            }
            reportClick();
        }

        @Override
        public void onAdClose() {
            if (adData != null) {
                // Closing only notifies adData; the SDK ad is released through onDestroy or
                // destroyAd.
                adData.onAdClosed();
            }
        }

        @Override
        public void onAdCacheSuccess() {

        }

        @Override
        public void onAdCacheFailed() {

        }

        @Override
        public void onVideoDownloadSuccess() {

        }

        @Override
        public void onVideoDownloadFailed() {

        }
    }

    public void loadAd() {
        LogUtils.d("[AdNetwork][Baidu] BaiduInterstitialAdLoadInteractive.load()");
        // Each call builds a new ExpressInterstitialAd from the request's activity and ad position
        // id.
        interstitialAd = new ExpressInterstitialAd(requestParams.getActivity(), requestParams.getAdPosId());
        interstitialAd.setLoadListener(new InterstitialLoadListener());
        interstitialAd.load();
    }

    public void destroyAd() {
        // adData is cleared before the SDK ad is destroyed, so callbacks that fire during or after
        // destroy find it null and skip forwarding.
        adData = null;
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

}
