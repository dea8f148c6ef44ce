/*
 * Requests one Kuaishou feed ad, creates its view right away and wraps it in an InfoflowAdDataImpl
 * with the ad's eCPM level for the IAdn. Every load outcome clears adNetwork, so this loader
 * reports at most one result. FeedInteractionListener passes clicks, shows and dislikes to the
 * wrapper and the monitor. FeedNotifyListener handles the bid report, which waits for onAdPre, and
 * render calls.
 */
package com.renvozo.openad.kuaishou.template;

import android.view.View;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.renvozo.openad.ads.infoflow.InfoflowAdDataImpl;
import com.renvozo.openad.ads.inner.listener.InfoFlowAdDataNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;

import ksutil.KsAdHelper;

import java.util.List;

public class KsFeedAdLoader extends KsAdLoader {
    private OnMonitEventListener monitorListener;
    private KsFeedAd feedAd;
    /**
     * Created at load time; click, show and dislike events on the wrapper all pass this view.
     */
    private View feedView;
    private InfoflowAdDataImpl feedAdData;
    private boolean reported;
    private boolean exposed;
    private boolean preReady;

    public KsFeedAdLoader(AdRequestParams requestParams, IAdn adNetwork) {
        super(requestParams, adNetwork);
        initReportBean();
    }

    private void initReportBean() {
        monitorListener = adNetwork !=null ? adNetwork.getReportBean() :null;
    }

    /**
     * Sends the winning bid at most once, and only after onAdPre.
     */
    private void reportAdPre(int ad_preference) {
        if (preReady && !reported) {
            reported = true;
            KsAdHelper.reportBidResult(feedAd, ad_preference, true);
        }
    }

    private void notifyClicked(){
        if (monitorListener != null) {
            monitorListener.onClicked("kuaishou");
        }
    }

    private void notifyExposure(){
        if (monitorListener != null && preReady && !exposed) {
            monitorListener.onRenderExposured("kuaishou");
            exposed = true;
        }
    }

    /**
     * 加载feed广告
     */
    public void loadFeedAd() {
        KsScene scene = new KsScene.Builder(Long.parseLong(requestParams.getAdPosId()))
            .adNum(1) // 请求广告数量
            .build();
        // Results arrive later through FeedLoadListener.
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new FeedLoadListener());
    }

    private class FeedLoadListener implements KsLoadManager.FeedAdListener {

        @Override
        public void onError(int code, String msg) {
            LogUtils.d("[AdNetwork][Ks] KsInfoFlowAdInteractive.onError(), code=" + code + ", message=" + msg);
            if (adNetwork != null) {
                adNetwork.on3rdSdkFail(new MeituAdException(-2106, "code=" + code + ",message=" + msg));
            }
            // Clearing adNetwork makes any later success or failure call from this loader a no-op.
            adNetwork = null;
        }

        @Override
        public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
            LogUtils.d("[AdNetwork][Ks] KsInfoFlowAdInteractive.onFeedAdLoad()");
            if (list != null && !list.isEmpty()) {
                feedAd = list.get(0);
                if(feedAd != null) {
                    // The view comes from the request's activity; a null view fails with 2004,
                    // like an empty list.
                    feedView = feedAd.getFeedView(requestParams.getActivity());
                    if (feedView == null) {
                        if (adNetwork != null) {
                            adNetwork.on3rdSdkFail(new MeituAdException(2004, "Ks onFeedAdLoaded, but list is error"));
                        }
                    } else {
                        // The listener is attached before the wrapper exists; its null checks skip
                        // wrapper calls until feedAdData is set.
                        feedAd.setAdInteractionListener(new FeedInteractionListener());
                        feedAdData = new InfoflowAdDataImpl(feedView);
                        feedAdData.setAdDataNotifyListener(new FeedNotifyListener());
                        feedAdData.setECPMLevel(KsAdHelper.getEcpmLevel(feedAd));
                        
                        if(adNetwork != null){
                            adNetwork.on3rdSdkSucc(feedAdData);
                        }
                    }
                }else {
                    if (adNetwork != null) {
                        adNetwork.on3rdSdkFail(new MeituAdException(2004, "Ks onFeedAdLoaded, but list is error"));
                    }
                }
            } else {
                if (adNetwork != null) {
                    adNetwork.on3rdSdkFail(new MeituAdException(2004, "Ks onFeedAdLoaded, but list is error"));
                }
            }
            // Cleared after every load outcome, success included, so later reports from this
            // loader are skipped.
            adNetwork = null;
        }
    }

    private class FeedInteractionListener implements KsFeedAd.AdInteractionListener {
        @Override
        public void onAdClicked() {
            LogUtils.d("[AdNetwork][Ks] KsInfoFlowAdInteractive.onAdClicked()");
            // The wrapper is told only when both the wrapper and the view exist; the monitor is
            // notified regardless.
            if (feedAdData != null && feedView != null) {
                feedAdData.onClick(feedView);
            }
            notifyClicked();
        }

        @Override
        public void onAdShow() {
            LogUtils.d("[AdNetwork][Ks] KsInfoFlowAdInteractive.onAdShow()");
            if (feedAdData != null && feedView != null) {
                feedAdData.onShow(feedView);
            }
            notifyExposure();
        }

        @Override
        public void onDislikeClicked() {
            LogUtils.d("[AdNetwork][Ks] KsInfoFlowAdInteractive.onDislikeClicked()");
            if (feedAdData != null && feedView != null) {
                // A dislike closes the wrapper's view; no monitor event is sent.
                feedAdData.onClose(feedView);
            }
        }

        @Override
        public void onDownloadTipsDialogShow() {
            LogUtils.d("[AdNetwork][Ks] KsInfoFlowAdInteractive.onDownloadTipsDialogShow()");
        }

        @Override
        public void onDownloadTipsDialogDismiss() {
            LogUtils.d("[AdNetwork][Ks] KsInfoFlowAdInteractive.onDownloadTipsDialogDismiss()");
        }
    }

    private class FeedNotifyListener implements InfoFlowAdDataNotifyListener {
        @Override
        public void onAdPre(int ad_preference) {
            // Must be set before reportAdPre, because reportAdPre checks it.
            preReady = true;
            reportAdPre(ad_preference);
        }

        
        @Override
        public void onBiddingFailed() {
            // Reports a loss with preference 0 on each call; the reported flag is neither checked
            // nor set.
            KsAdHelper.reportBidResult(feedAd,0,false);
        }
        
        @Override
        public void onDestroy() {
            LogUtils.d("[AdNetwork][Ks] KsInfoFlowAdInteractive.onDestroy()");
        }

        @Override
        public void render(View view) {
            LogUtils.d("[AdNetwork][Ks] KsInfoFlowAdInteractive.render()");
            if (feedAdData != null) {
                // Passes the view given to render, not feedView, to renderSucc.
                feedAdData.renderSucc(view);
            }
        }
    }
}
