/*
 * Receives the NativeExpressAD callbacks for one template info-flow request and links them to the
 * IAdn and an InfoflowAdDataImpl. When a network is present, onADLoaded wraps the first returned
 * view in the data object, binds a notify listener and delivers it as success; an empty list or
 * onNoAD becomes a failure. The view is rendered only when the data object calls render, and the
 * render result, exposure, click and close events are passed on to the data object. onAdPre
 * enables the one-time bid and exposure reports, and onDestroy releases the view and the stored
 * references.
 */
package com.renvozo.openad.tencentlib.adapter;

import android.view.View;

import com.renvozo.openad.ads.infoflow.InfoflowAdDataImpl;
import com.renvozo.openad.ads.inner.listener.InfoFlowAdDataNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.CollectionUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

import report.AdReporter;

/**
 * Tencent 信息流模板渲染回调.
 * 【模版渲染，传递NativeExpressADView】
 */
public class TencentInfoFlowListener extends TencentBaseLoader implements NativeExpressAD.NativeExpressADListener {

    private static final String TAG = "TenAdInfoFlowListener";

    /**
     * Null until onADLoaded succeeds with a network present. Until then, the render, exposure,
     * click and close callbacks skip the data object.
     */
    private InfoflowAdDataImpl adData;
    /**
     * The SDK view behind adData. release clears it, and the render runnable and bid reports read
     * it.
     */
    private NativeExpressADView adView;

    /**
     * Cleared by release, which stops any further exposure and click reports.
     */
    private OnMonitEventListener monitorListener;

    private boolean adPrepared;
    private boolean ecpmReported;
    private boolean exposureReported;

    public TencentInfoFlowListener(AdRequestParams requestParams, IAdn adNetwork) {
        super(requestParams, adNetwork);
        monitorListener = adNetwork == null ? null : adNetwork.getReportBean();
        LogUtils.d(TAG, " [AdNetwork] [tencent] "+TAG+"() called with: requestParams = [" + requestParams + "], adNetwork = [" + adNetwork + "]");
    }

    /**
     * Sets the ECPM level from the view and stores adView before binding the notify listener, so
     * bid reports and render requests find the view.
     */
    private InfoflowAdDataImpl createAdData(NativeExpressADView adView) {
        adData = new InfoflowAdDataImpl(adView);
        this.adData.setECPMLevel(AdReporter.getEcpmLevel(adView));
        this.adView = adView;
        bindDataListener();
        return adData;
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        LogUtils.d(TAG," [AdNetwork] [tencent] onADLoaded() .");
        // An empty list is reported as failure code 2004, when a network is present.
        if (CollectionUtils.isEmpty(adList)) {
            if (adNetwork != null) {
                adNetwork.on3rdSdkFail(new MeituAdException(2004, "ad data is empty."));
            }
            LogUtils.d(TAG, " [AdNetwork] [tencent] onADLoaded." + "view list is empty .");
        } else {
            if (adNetwork != null) {
                // Only the first view is used, matching the single ad requested by
                // TencentAdLoader.
                InfoflowAdDataImpl bdAdData = createAdData(adList.get(0));
                adNetwork.on3rdSdkSucc(bdAdData);
            }
            LogUtils.d(TAG, " [AdNetwork] [tencent] onADLoaded." + "on3rdSdkSucc .");
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        LogUtils.d(TAG," [AdNetwork] [tencent] onRenderFail() .");
        if (adData != null){
            adData.renderFail(nativeExpressADView,  "render failed", -2107);
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        LogUtils.d(TAG," [AdNetwork] [tencent] onRenderSuccess() .");
        if (adData != null){
            adData.renderSucc(nativeExpressADView);
        }
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        LogUtils.d(TAG," [AdNetwork] [tencent] onADExposure() .[onRenderExposured] sdkname:"+"tencent.");
        if (adData != null){
            adData.onShow(nativeExpressADView);
        }
        // Exposure is forwarded to the data object on every call but reported to the monitor only
        // once, after onAdPre.
        reportExposure();
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        LogUtils.d(TAG," [AdNetwork] [tencent] onADClicked() .");
        if (adData != null){
            adData.onClick(nativeExpressADView);
        }
        reportClick();
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        LogUtils.d(TAG," [AdNetwork] [tencent] onADClosed() .");
        if (adData != null){
            adData.onClose(nativeExpressADView);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        LogUtils.d(TAG," [AdNetwork] [tencent] onADLeftApplication() .");
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.d(TAG," [AdNetwork] [tencent] onNoAD() "+".aderror:" + (adError == null ? "null" : "code:" + adError.getErrorCode() + ",msg:" + adError.getErrorMsg()));
        if ((adNetwork != null)) {
            adNetwork.on3rdSdkFail(
                    new MeituAdException(-2106, adError == null ? "i:null" : "i:" + adError.getErrorCode() + "," + "s:" + adError.getErrorMsg())
            );
        }
        // Cleared after a failure so that no later callback reports through this network. Success
        // does not clear it; release does.
        adNetwork = null;
    }

    /*——————————————————————————————————【上报】————————————————————————————————————*/
    private void reportPreEcpm(int ecpm) {
        // Reports the winning price against the view at most once, after the ad is prepared.
        if (adPrepared && !ecpmReported) {
            ecpmReported = true;
            AdReporter.reportBiddingResult(adView, ecpm, true);
        }
    }

    private void bindDataListener() {
        if(adData != null){
            adData.setAdDataNotifyListener(new InfoFlowAdDataNotifyListener() {

                @Override
                public void onAdPre(int ecpm) {
                    adPrepared = true;
                    reportPreEcpm(ecpm);
                }

                @Override
                public void onBiddingFailed() {
                    // Bidding failure is reported against the view.
                    AdReporter.reportBiddingResult(adView, 0, false);
                }

                @Override
                public void onDestroy() {
                    release();
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [tencent] onDestroy ." );
                    }
                }

                @Override
                public void render(View pView) {
                    // Ignores the passed view and renders the stored one on the main thread.
                    // adView is read again inside the runnable because release may clear it before
                    // the runnable runs.
                    if (adView != null) {
                        ThreadUtils.runOnMainUI(new Runnable() {
                            @Override
                            public void run() {
                                NativeExpressADView view = adView;
                                if (view != null) {
                                    view.render();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void reportExposure() {
        if (monitorListener != null && adPrepared && !exposureReported) {
            monitorListener.onRenderExposured("gdt");
            exposureReported = true;
        }
    }

    private void reportClick() {
        if (monitorListener != null) {
            monitorListener.onClicked("gdt");
        }
    }

    /**
     * Destroys the SDK view and drops the network, monitor, params and view. adData is kept, so
     * render, click, close and exposure events still reach it.
     */
    private void release() {
        if (adView != null) {
            adView.destroy();
        }
        adNetwork = null;
        monitorListener = null;
        requestParams = null;
        adView = null;
    }
}
