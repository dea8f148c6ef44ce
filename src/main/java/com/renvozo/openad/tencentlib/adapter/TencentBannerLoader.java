/*
 * Loads a Tencent template banner, wraps it in BannerAdDataImpl, and reports its lifecycle to the
 * IAdn and the monitor listener. load calls createBannerView, which builds the UnifiedBannerView,
 * the FrameLayout container and the data object and binds the data listener; load then starts the
 * SDK request. BannerListener reports a received ad as success or a no-ad as failure, then clears
 * adNetwork, so only the first of these results is delivered. The banner is added to the container
 * only when the data object signals onAdPre, which also records the winning bid once and enables
 * the exposure report.
 */
package com.renvozo.openad.tencentlib.adapter;

import android.view.View;
import android.widget.FrameLayout;

import com.renvozo.openad.ads.banner.BannerAdDataImpl;
import com.renvozo.openad.ads.inner.listener.BannerAdDataNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.MeituAdManager;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.bean.adn.AdSize;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import report.AdReporter;

/**
 * 腾讯模板 Banner 广告加载.
 */
public class TencentBannerLoader extends TencentBaseLoader {
    /**
     * Copied once at class initialisation. Only some of the listener logs check it.
     */
    private static final boolean logEnabled2 = LogUtils.isEnabled;
    private UnifiedBannerView bannerView ;
    private BannerAdDataImpl bannerAdData;

    /**
     * Taken from the network when the loader is built; stays null when there is no network, and
     * then exposure and click reports are skipped.
     */
    private final OnMonitEventListener monitorListener;
    /**
     * Set by onAdPre. It gates both the one-time bid report and the one-time exposure report.
     */
    private boolean adPrepared;
    private boolean ecpmReported;
    private boolean exposureReported;
    /**
     * The view handed to BannerAdDataImpl and passed to onAdShow. The banner itself is added to it
     * only after onAdPre.
     */
    private FrameLayout container;

    public TencentBannerLoader(AdRequestParams requestParams, IAdn adNetwork) {
        super(requestParams, adNetwork);
        monitorListener = adNetwork == null ? null : adNetwork.getReportBean();
    }

    /**
     * Rounds dp to pixels using the application's display density. For example, 50 dp at density
     * 2.75 gives 137.5 + 0.5 = 138.0, which truncates to 138.
     */
    public static int dpToPx(float f) {
        final float scrale = MeituAdManager.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (f * scrale + 0.5f);
    }

    /**
     * Reports the winning price against the banner view at most once, and only after the ad has
     * been marked prepared.
     */
    private void reportPreEcpm(int ecpm) {
        if (adPrepared && !ecpmReported) {
            ecpmReported = true;
            AdReporter.reportBiddingResult(bannerView, ecpm, true);
        }
    }

    /**
     * Does nothing if the data object has not been created, so it must run after createBannerView
     * builds bannerAdData.
     */
    private void bindDataListener() {
        if(bannerAdData != null){
            bannerAdData.setAdDataNotifyListener(new BannerAdDataNotifyListener() {
                @Override
                public void onAdPre(int ecpm) {
                    adPrepared = true;
                    reportPreEcpm(ecpm);

                    if (requestParams != null && bannerView != null) {
                        // The container is changed on the main thread, as Android views require.
                        // Width defaults to -1 (match parent) and height to -2 (wrap content) for
                        // FrameLayout. Positive accepted sizes are converted from dp; for example,
                        // 320x50 at density 3 gives 960x150.
                        ThreadUtils.runOnMainUI(new Runnable() {
                            @Override
                            public void run() {
                                AdSize useSize = requestParams.getExpressViewAcceptedSize();
                                int expWidth = -1;
                                int expHeight = -2;
                                if (useSize != null) {
                                    int tWidth = useSize.getWidth();
                                    int tHeight = useSize.getHeight();
                                    if (tWidth > 0) {
                                        expWidth = dpToPx(tWidth);
                                    }
                                    if (tHeight > 0) {
                                        expHeight = dpToPx(tHeight);
                                    }
                                }
                                // container is checked inside the runnable because onDestroy may
                                // clear it before the posted work runs.
                                if (container != null) container.addView(bannerView, new FrameLayout.LayoutParams(expWidth, expHeight));
                            }
                        });
                    }
                }

                @Override
                public void onBiddingFailed() {
                    // A lost bid is reported against the banner view with a price of 0.
                    AdReporter.reportBiddingResult(bannerView, 0, false);
                }

                @Override
                public void onDestroy() {
                    // Releases the SDK view and drops the data object and container. After that,
                    // the click, close and exposure callbacks skip their data-object work.
                    if (bannerView != null) {
                        bannerView.destroy();
                    }
                    bannerAdData = null;
                    container = null;
                }

                @Override
                public void render(View view) {

                }
            });
        }
    }

    /**
     * Fires at most once, only after onAdPre, and only when a monitor listener exists.
     */
    private void reportExposure() {
        if (monitorListener != null && adPrepared && !exposureReported) {
            monitorListener.onRenderExposured("gdt");
            exposureReported = true;
        }
    }

    /**
     * Unlike exposure, clicks are reported every time, with no once-flag.
     */
    private void reportClick() {
        if (monitorListener != null) {
            monitorListener.onClicked("gdt");
        }
    }

    public void load() {
        // createBannerView also sets container and bannerAdData, so all three exist before the SDK
        // can call back.
        bannerView = createBannerView();
        if (bannerView == null) {
            if (adNetwork != null) {
                adNetwork.on3rdSdkFail(
                        new MeituAdException(-2105, " tencent sdk not usefull."));
            }
        } else {
            bannerView.setRefresh(0);
            bannerView.loadAD();
        }
    }

    /**
     * Each call replaces bannerView, container and bannerAdData with new objects and rebinds the
     * data listener.
     */
    public UnifiedBannerView createBannerView() {
        bannerView = new UnifiedBannerView(requestParams.getActivity(), requestParams.getAdPosId(), new BannerListener() );
        container = new FrameLayout(requestParams.getActivity());
        bannerAdData = new BannerAdDataImpl(container);
        bindDataListener();
        return bannerView;
    }

    private class BannerListener implements UnifiedBannerADListener {
        @Override
        public void onADClicked() {
            if (logEnabled2) {
                LogUtils.d("TenBannerAdLoadInteractive", "onADClicked() called");
            }
            reportClick();
            if(bannerAdData != null){
                bannerAdData.onAdClick(bannerView);
            }
        }

        @Override
        public void onADClosed() {
            if (logEnabled2) {
                LogUtils.d("TenBannerAdLoadInteractive", "onADClosed() called");
            }
            if(bannerAdData != null){
                bannerAdData.onClose();
            }
        }

        @Override
        public void onADExposure() {
            LogUtils.d("TenBannerAdLoadInteractive", "onADExposure() called");
            if(bannerAdData != null && bannerView != null){
                // The data object is given the container, not the banner view.
                bannerAdData.onAdShow(container);
            }
            reportExposure();
        }

        @Override
        public void onADLeftApplication() {
            if (logEnabled2) {
                LogUtils.d("TenBannerAdLoadInteractive", "onADLeftApplication() called");
            }
        }

        @Override
        public void onADReceive() {
            if (logEnabled2) {
                LogUtils.d("TenBannerAdLoadInteractive", "onADReceive() called mAdNetwork: " + adNetwork);
            }
            // On success the data object gets the ECPM level read from the banner view and is
            // handed to the network. adNetwork is cleared afterwards in every case, so a later
            // onNoAD or repeated receive reports nothing.
            if (adNetwork != null && bannerView != null) {
                bannerAdData.setECPMLevel(AdReporter.getEcpmLevel(bannerView));
                adNetwork.on3rdSdkSucc(bannerAdData);
            }
            adNetwork = null;
        }

        @Override
        public void onNoAD(AdError e) {
            if (logEnabled2) {
                LogUtils.d("TenBannerAdLoadInteractive", "onNoAD() called with: msg = [" + (e == null ? null : e.getErrorMsg() + "], code = [" + e.getErrorCode()) + "]");
            }
            // The message has the form "i:<code>,s:<message>"; for example, code 7 with message
            // "m" gives "i:7,s:m", and a null error gives "i:null".
            if ((adNetwork != null)) {
                adNetwork.on3rdSdkFail(
                        new MeituAdException(-2106, e == null ? "i:null" : "i:"+e.getErrorCode()+","+"s:"+e.getErrorMsg())
                );
            }
            adNetwork = null;
        }
    }
}
