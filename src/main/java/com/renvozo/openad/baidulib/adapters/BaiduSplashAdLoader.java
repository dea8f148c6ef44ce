/*
 * Loads a Baidu splash ad into the request's container and passes the SDK's callbacks on to the ad
 * framework. loadAd builds the SplashAd, attaches a notify listener to a new SplashAdDataImpl,
 * then starts loading. onADLoaded marks the ad loaded, records its eCPM level and reports success
 * to adn. Showing needs both signals: onAdPre reports the bid win and shows only if the ad has
 * already loaded. The preReady, reported and exposed flags keep the win and exposure reports to
 * one each, both after onAdPre.
 */
package com.renvozo.openad.baidulib.adapters;

import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.renvozo.openad.ads.inner.listener.AdDataNotifyListener;
import com.renvozo.openad.ads.splash.SplashAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.baidulib.util.BiddingUtil;

/**
 * 百度开屏广告加载
 */
public class BaiduSplashAdLoader extends BaseAdLoader {

    private static final boolean logEnabled = LogUtils.isEnabled;

    private SplashAdDataImpl adData;
    private SplashAd splashAd;
    private ViewGroup container;

    /**
     * Set only by onAdPre, and kept from then on; the win report, the exposure report and show all
     * wait for it.
     */
    private boolean preReady;
    /**
     * Set by onADLoaded; if onAdPre arrives first it finds this false, and onADLoaded does not
     * call show afterwards.
     */
    private boolean adLoaded;

    /**
     * Guards reportWinResult, so a repeated onAdPre cannot report the win a second time.
     */
    private boolean reported;
    private boolean exposed;
    private OnMonitEventListener monitorListener;

    public BaiduSplashAdLoader(AdRequestParams splashAdParams, IAdn callback) {
        super(splashAdParams, callback);

        // With null params the container stays null, and createSplashAd then returns null, so
        // loadAd reports failure.
        if (splashAdParams != null) {
            container = splashAdParams.getViewGroup();
        }

        // A null callback leaves monitorListener null, and the exposure and click reports are then
        // skipped.
        if (callback != null){
            monitorListener = callback.getReportBean();
        }
    }

    /**
     * Sends the win result only after onAdPre, and only once.
     */
    private void reportWinResult(int ecpm){
        if (preReady && !reported) {
            reported = true;

            BiddingUtil.onBiddingResult(splashAd, ecpm, true);
        }
    }

    /**
     * An onAdPresent that comes before onAdPre reports nothing, and a later onAdPresent can still
     * send the single exposure.
     */
    private void reportExposure(){
        if (monitorListener != null && preReady && !exposed){
             monitorListener.onRenderExposured("baidu");
            exposed = true;
        }
    }

    private void reportClick(){
        if (monitorListener != null) {
            monitorListener.onClicked("baidu");
        }
    }

    @Override
    public void loadAd() {
        splashAd = createSplashAd();

        if (splashAd != null) {
            adData = new SplashAdDataImpl();
            adData.setAdDataNotifyListener(new AdDataNotifyListener() {
                @Override
                public void onAdPre(int price) {
                    LogUtils.d("[AdNetwork][Baidu] BaiduSplashAdLoadInteractive.onAdPre() called");

                    // The flag is set before the check, so the exposure report in onAdPresent also
                    // works in the case where show is skipped.
                    preReady = true;

                    if (adLoaded && splashAd != null) {
                        reportWinResult(price);

                        splashAd.show(container);
                    }
                }

                @Override
                public void onBiddingFailed() {
                    // A lost bid is reported with a price of 0.
                    BiddingUtil.onBiddingResult(splashAd, 0, false);
                }

                @Override
                public void onDestroy() {
                    if (splashAd != null) {
                        splashAd.destroy();
                        // Clearing the field makes a later onAdPre skip show.
                        splashAd = null;
                    }
                }
            });

            // adData is assigned before load starts, so onADLoaded can read it to set the eCPM
            // level and pass it to adn.
            splashAd.load();
        } else {
            if (adn != null) {
                // Error code -2106 is also used for SDK load failures in onAdFailed.
                adn.on3rdSdkFail(new MeituAdException(-2106, "generate splash failed"));
            }
        }

    }

    public SplashAd createSplashAd() {
        // The container is checked here because show later uses the same ViewGroup, taken in the
        // constructor.
        if (!isParamsValid() || requestParams.getViewGroup() == null) {
            return null;
        }

        RequestParameters.Builder builder = new RequestParameters.Builder();
        // SDK options are passed as string extras on the request parameters.
        builder.addExtra("timeout", "4200");
        builder.addExtra("fetchAd", "false");
        builder.addExtra("displayDownloadInfo", "true");
        builder.addExtra("use_dialog_frame", "true");

        // The same callback instance receives both the load results and the later display and
        // click events.
        return new SplashAd(requestParams.getActivity(), requestParams.getAdPosId(), builder.build(),
                new SplashInteractionCallback());
    }

    /**
     * 开屏广告加载接口回调（同时当做展示交互集回调）
     */
    private class SplashInteractionCallback implements SplashInteractionListener {

        @Override
        public void onADLoaded() {
            LogUtils.d("[AdNetwork][Baidu] BaiduSplashAdLoadInteractive.onADLoaded()");

            adLoaded = true;

            if (adData != null){
                // The eCPM level is read from the loaded ad before on3rdSdkSucc, so adn gets the
                // data with its level already set.
                float levelNum = BiddingUtil.getECPMLevel(splashAd);
                adData.setECPMLevel(levelNum);
            }

            if (adn != null) {
                adn.on3rdSdkSucc(adData);
            }

        }

        @Override
        public void onAdPresent() {
            LogUtils.d("[AdNetwork][Baidu] BaiduSplashAdLoadInteractive.onAdPresent()");
            if (adData != null) {
                adData.onShow(container);
            }

            reportExposure();
        }

        @Override
        public void onAdFailed(String s) {
            LogUtils.d("[AdNetwork][Baidu] BaiduSplashAdLoadInteractive.onAdFailed(), s=" + s);
            if (adn != null) {
                adn.on3rdSdkFail(new MeituAdException(-2106, "s:" + s));
            }

            // adn is dropped after a failure, so a later onADLoaded cannot report success for this
            // loader.
            adn = null;
        }

        @Override
        public void onAdClick() {
            LogUtils.d("[AdNetwork][Baidu] BaiduSplashAdLoadInteractive.onAdClick()");
            if (adData != null) {
                adData.onClick(container);
            }

            reportClick();
        }

        @Override
        public void onAdDismissed() {
            LogUtils.d("[AdNetwork][Baidu] BaiduSplashAdLoadInteractive.onAdDismissed()");
            if (adData != null) {
                // Dismissal is passed on as the ad's time running out.
                adData.onAdTimeOver();
            }
        }


        /**
         * Cache and landing-page callbacks need no handling here.
         */
        @Override
        public void onAdCacheSuccess() {
        }

        @Override
        public void onAdCacheFailed() {
        }

        @Override
        public void onLpClosed() {
        }


    }


}
