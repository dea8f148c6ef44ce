/*
 * Loads a Kuaishou splash screen ad through the Kuaishou SDK, builds its view, and hands a
 * SplashAdDataImpl to adNetwork when the ad can be shown. Unlike the other loaders, the view is
 * placed into the request's container only later, when onAdPre fires. That call also sets
 * preReceived and sends the win report. SplashInteractionListener2 forwards click, show, end and
 * skip events to the data object and feeds the click and exposure reports. On the success path
 * adNetwork is left set, so a later show error can still be reported to it as a failure.
 */
package com.renvozo.openad.kuaishou.template;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.renvozo.openad.ads.inner.listener.AdDataNotifyListener;
import com.renvozo.openad.ads.splash.SplashAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;

import ksutil.KsAdHelper;

public class SplashAdLoader extends KsAdLoader {
    private SplashAdDataImpl splashData;
    /**
     * Built on load from the request's activity; stays detached until onAdPre adds it to the
     * container.
     */
    private View splashView;
    private KsSplashScreenAd splashAd;
    /**
     * Taken from the request once at construction; a null container makes an otherwise usable ad
     * fail with -2106.
     */
    private ViewGroup container;
    //上报
    private boolean preReceived;
    private boolean exposed;
    /**
     * Set once reportPreWin has sent the winning bid, so at most one win report goes out.
     */
    private boolean reportedPre;

    private OnMonitEventListener reportListener;

    public SplashAdLoader(AdRequestParams adRequestParams, IAdn ks) {
        super(adRequestParams, ks);
        init();
    }

    private void init() {
        container = requestParams != null ? requestParams.getViewGroup() : null;
        // Read once; a null adNetwork here turns off click and exposure reporting for good.
        reportListener = adNetwork != null ? adNetwork.getReportBean() : null;
        splashData = new SplashAdDataImpl();
        splashData.setAdDataNotifyListener(new AdDataNotifyListener() {
            @Override
            public void onDestroy() {
                release();
            }

            @Override
            public void onAdPre(int wBid) {
                // Only when data, ad and container are all present is the view attached and
                // preReceived set; otherwise neither the win nor a later exposure is reported.
                if (splashData != null && splashAd != null && container != null) {
                    // Clears the container before adding, so the splash view becomes its only
                    // child.
                    container.removeAllViews();
                    container.addView(splashView);
                    preReceived = true;
                    reportPreWin(wBid);
                }
            }

            @Override
            public void onBiddingFailed() {
                // Reports a loss with a bid of 0.
                KsAdHelper.reportBidResult(splashAd, 0, false);
            }
        });
        LogUtils.d("[AdNetwork][Ks] " + "mOnMonitorEventListener = null" + (reportListener == null));
    }

    private void reportPreWin(int wBid) {
        if (preReceived && !reportedPre) {
            reportedPre = true;
            KsAdHelper.reportBidResult(splashAd, wBid, true);
        }
    }

    private void reportClick() {
        if (reportListener != null) {
            reportListener.onClicked("kuaishou");
        }
    }

    private void reportExposure() {
        if (reportListener != null && preReceived && !exposed) {
            reportListener.onRenderExposured("kuaishou");
            exposed = true;
        }
    }

    public void load() {
        // Long.parseLong throws NumberFormatException for a null or non-numeric position id.
        final long adPosId = Long.parseLong(requestParams.getAdPosId());
        final KsScene scene = new KsScene.Builder(adPosId).build();
        final KsLoadManager loader = KsAdSDK.getLoadManager();
        loader.loadSplashScreenAd(scene, new SplashLoadListener());
    }

    private void release() {

    }

    private class SplashLoadListener implements KsLoadManager.SplashScreenAdListener {

        @Override
        public void onSplashScreenAdLoad(@Nullable final KsSplashScreenAd splashScreenAd) {
            LogUtils.d("[AdNetwork][Ks] KsSplashAdLoadInteractive.onSplashScreenAdLoad(), is null=" + (splashScreenAd == null) + ", able=" + (splashScreenAd != null && splashScreenAd.isAdEnable()));
            // A null ad and an ad the SDK reports as disabled are both treated as failure -2106.
            if (splashScreenAd != null && splashScreenAd.isAdEnable()) {
                splashAd = splashScreenAd;

                // The view is created before the activity and container checks, so it exists even
                // on those failure paths.
                splashView = splashAd.getView(requestParams.getActivity(), new SplashInteractionListener2());

                // A finishing activity cannot host the splash, so the load is reported as failed
                // rather than succeeding.
                if (requestParams.getActivity().isFinishing()) {
                    if (adNetwork != null) {
                        adNetwork.on3rdSdkFail(new MeituAdException(-2106,
                                "activity is finishing or"));
                    }
                    adNetwork = null;
                } else if (container == null) {
                    if (adNetwork != null) {
                        adNetwork.on3rdSdkFail(new MeituAdException(-2106,
                                "container is null"));
                    }
                    adNetwork = null;
                } else {
                    // The eCPM level is set before on3rdSdkSucc; adNetwork is kept on this path so
                    // onAdShowError can still reach it.
                    splashData.setECPMLevel(KsAdHelper.getEcpmLevel(splashAd));
                    if (adNetwork != null) {
                        adNetwork.on3rdSdkSucc(splashData);
                    }
                }
            } else {
                if (adNetwork != null) {
                    adNetwork.on3rdSdkFail(new MeituAdException(-2106,
                            "onSplashScreenAdLoad but ad is disable"));
                }
                adNetwork = null;
            }
        }

        @Override
        public void onRequestResult(final int resultCode) {
            // Only logged; the outcome comes from onSplashScreenAdLoad or onError.
            LogUtils.d("[AdNetwork][Ks] KsSplashAdLoadInteractive.onRequestResult(), number=" + resultCode);
        }

        @Override
        public void onError(final int code, final String message) {
            LogUtils.d("[AdNetwork][Ks] KsSplashAdLoadInteractive.onError(), code=" + code + ", message=" + message);
            if (adNetwork != null) {
                // The SDK code and message go into the exception text under -2106.
                adNetwork.on3rdSdkFail(new MeituAdException(-2106, "code:" + code + ",s:" + message));
            }
            adNetwork = null;
        }
    }

    private class SplashInteractionListener2 implements KsSplashScreenAd.SplashScreenAdInteractionListener {

        @Override
        public void onAdClicked() {
            LogUtils.d("[AdNetwork][Ks] KsSplashAdLoadInteractive.onAdClicked()");
            if (splashData != null) {
                // The container, not the splash view, is passed to the data object as the clicked
                // view.
                splashData.onClick(container);
            }
            reportClick();
        }

        @Override
        public void onAdShowError(int code, String message) {
            LogUtils.d("[AdNetwork][Ks] KsSplashAdLoadInteractive.onAdShowError(), code=" + code + ", message=" + message);
            if (adNetwork != null) {
                // A show error is sent as a failure with -2107 when adNetwork is still set, which
                // is only possible after a successful load.
                adNetwork.on3rdSdkFail(new MeituAdException(-2107, "code:" + code + ", message:" + message));
            }
            adNetwork = null;
        }

        @Override
        public void onAdShowStart() {
            LogUtils.d("[AdNetwork][Ks] KsSplashAdLoadInteractive.onAdShowStart()");
            if (splashData != null) {
                splashData.onShow(container);
            }

            // Reported once, and only after onAdPre has attached the view.
            reportExposure();
        }

        @Override
        public void onAdShowEnd() {
            LogUtils.d("[AdNetwork][Ks] KsSplashAdLoadInteractive.onAdShowEnd()");
            if (splashData != null) {
                // The normal end of the splash display is forwarded as its time running out.
                splashData.onAdTimeOver();
            }
        }

        @Override
        public void onDownloadTipsDialogShow() {
            LogUtils.d("[AdNetwork][Ks] KsSplashAdLoadInteractive.onDownloadTipsDialogShow()");
        }

        @Override
        public void onDownloadTipsDialogDismiss() {
            LogUtils.d("[AdNetwork][Ks] KsSplashAdLoadInteractive.onDownloadTipsDialogDismiss()");
        }

        @Override
        public void onDownloadTipsDialogCancel() {
            LogUtils.d("[AdNetwork][Ks] KsSplashAdLoadInteractive.onDownloadTipsDialogCancel()");
        }

        @Override
        public void onSkippedAd() {
            LogUtils.d("[AdNetwork][Ks] KsSplashAdLoadInteractive.onSkippedAd()");
            if (splashData != null) {
                splashData.onSkip();
            }
        }
    }
}
