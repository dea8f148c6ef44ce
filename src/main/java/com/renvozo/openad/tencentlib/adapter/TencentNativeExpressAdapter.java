/*
 * Loads one express native ad through the com.qq.e NativeExpressAD SDK and wraps the first
 * returned view in a PatchAdDataImpl, which is handed to the ad network through on3rdSdkSucc.
 * After that, control runs two ways. SDK callbacks for render, exposure and click are forwarded
 * into adData. The wrapper's notify listener calls back to render the view, report bidding results
 * or destroy the view. expressView, adData and the three flags are shared by both callback sets,
 * and exposure reaches the monitor only after onAdPre has marked the ad prepared.
 */
package com.renvozo.openad.tencentlib.adapter;

import android.view.View;

import com.renvozo.openad.ads.inner.listener.PathAdDataNotifyListener;
import com.renvozo.openad.ads.patch.PatchAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.adn.AdSize;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import report.AdReporter;

import java.util.List;

public class TencentNativeExpressAdapter extends TencentBaseLoader {

    private NativeExpressAD nativeExpressAd;
    /**
     * First view of the last successful load; set inside onADLoaded and cleared by the wrapper's
     * onDestroy, after which render requests do nothing.
     */
    private NativeExpressADView expressView;
    private PatchAdDataImpl adData;
    /**
     * Monitor listener taken from the ad network at construction; it is null when no network was
     * given, which silently turns off exposure and click reports.
     */
    private OnMonitEventListener reportListener;
    /**
     * Set only by the wrapper's onAdPre; it gates both the bidding-win report and the exposure
     * report.
     */
    private boolean adPrepared;
    /**
     * One-shot guards so that the bidding result and the exposure are each reported at most once
     * per adapter.
     */
    private boolean reported;
    private boolean exposed;

    public TencentNativeExpressAdapter(AdRequestParams adRequestParams, IAdn adNetwork) {
        super(adRequestParams, adNetwork);
        reportListener = adNetwork == null ? null : adNetwork.getReportBean();
    }

    /**
     * Reports a bidding win with the given result for the loaded view, once and only after
     * onAdPre; a repeated onAdPre call changes nothing.
     */
    private void reportPreResult(int preResult) {
        if (adPrepared && !reported) {
            reported = true;
            AdReporter.reportBiddingResult(expressView, preResult, true);
        }
    }

    /**
     * An exposure callback that arrives before onAdPre is dropped, not deferred, because nothing
     * retries it later.
     */
    private void reportExposure() {
        if (reportListener != null && adPrepared && exposed == false) {
            reportListener.onRenderExposured("gdt");
            exposed = true;
        }
    }

    private void reportClick() {
        if (reportListener != null) {
            reportListener.onClicked("gdt");
        }
    }

    /**
     * Builds the SDK request and asks for a single ad; the outcome arrives asynchronously in the
     * listener passed to the constructor.
     */
    public void loadAd() {
        int adCount = 1;
        int expressViewWidth = 360;
        int expressViewHeight = -2;
        // Width falls back to 360 and height to -2 unless the accepted size gives a positive
        // value; for example, an accepted size of 300x0 requests 300x-2.
        AdSize adSize = requestParams.getExpressViewAcceptedSize();
        if (adSize != null) {
            if (adSize.getWidth() > 0) {
                expressViewWidth = adSize.getWidth();
            }
            if (adSize.getHeight() > 0) {
                expressViewHeight = adSize.getHeight();
            }
        }

        nativeExpressAd = new NativeExpressAD(requestParams.getActivity(), new ADSize(expressViewWidth, expressViewHeight) // 广告大小
                , requestParams.getAdPosId(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // The assignment inside the condition stores the first view, so an empty list or a
                // null first element fails with 2004 instead of succeeding.
                if (list == null || list.isEmpty() || ((expressView = list.get(0)) == null)) {
                    if (adNetwork != null) {
                        adNetwork.on3rdSdkFail(new MeituAdException(2004, "ad data is null"));
                    }
                } else {
                    // The wrapper gets the ecpm level read from the SDK request object, not from
                    // the returned view.
                    adData = new PatchAdDataImpl(AdReporter.getEcpmLevel(nativeExpressAd));
                    adData.setNotifyListener(new PathAdDataNotifyListener() {

                        // Rendering is deferred until the wrapper asks for it; the View argument
                        // is ignored and the stored view renders itself.
                        @Override
                        public void render(View view) {
                            if (expressView != null) {
                                expressView.render();
                            }
                        }

                        @Override
                        public void onAdPre(int preResult) {
                            adPrepared = true;
                            reportPreResult(preResult);
                        }

                        @Override
                        public void onBiddingFailed() {
                            AdReporter.reportBiddingResult(nativeExpressAd, 0, false);
                        }

                        // Destroying and nulling the view makes any later render or destroy
                        // request a no-op.
                        @Override
                        public void onDestroy() {
                            if (expressView != null) {
                                expressView.destroy();
                                expressView = null;
                            }
                        }

                    });
                    if (adNetwork != null) {
                        adNetwork.on3rdSdkSucc(adData);
                    }
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                // The SDK render-failure callback carries only the view, so the wrapper receives
                // an empty message and -1.
                if (adData != null) {
                    adData.onRenderFail(adView, "", -1);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                if (adData != null) {
                    adData.onRenderSuccess(adView);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                if (adData != null) {
                    adData.onAdShow(adView);
                }
                reportExposure();
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {

            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                if (adData != null) {
                    adData.onAdClick(adView);
                }
                reportClick();
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
            }

            // A null error still reports failure with 2004, just with an empty message.
            @Override
            public void onNoAD(AdError adError) {
                if (adNetwork != null) {
                    adNetwork.on3rdSdkFail(new MeituAdException(2004, adError != null ? adError.getErrorMsg() : ""));
                }
            }
        });
        // Video options are applied only when the slot configures video: the mute flag passes
        // straight through, and autoplay true selects policy 1 while false selects policy 2.
        MtAdSlot.Video video = requestParams.getVideo();
        if (video != null) {
            VideoOption videoOption = (new VideoOption.Builder()).setAutoPlayMuted(video.isMutePlay()).setAutoPlayPolicy(video.isAutoPlay() ? 1 : 2).build();
            LogUtils.d("[AdNetwork] [tencent] video=" + video.isAutoPlay());
            nativeExpressAd.setVideoOption(videoOption);
        }
        // Every option must be set before loadAD, which requests adCount ads, here one.
        nativeExpressAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        nativeExpressAd.loadAD(adCount);
    }
}
