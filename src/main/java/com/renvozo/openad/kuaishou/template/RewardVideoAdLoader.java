/*
 * Loads one Kuaishou reward video through the Kuaishou SDK and connects it to a
 * RewardVideoAdDataImpl. load() clears any earlier ad and requests a new one in the requested
 * screen orientation. RewardLoadListener keeps the first returned ad, sets its eCPM level,
 * notifies adNetwork, and then clears adNetwork so only one outcome is delivered.
 * RewardDataListener handles bid results, showing and destroy. Each show creates a new
 * RewardInteractionListener that turns SDK playback events into data-object calls and gives the
 * reward at most once per show. Shared flags let the win report and the exposure report each fire
 * at most once, and only after onAdPre.
 */
package com.renvozo.openad.kuaishou.template;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.renvozo.openad.ads.inner.listener.RewardAdDataNotifyListener;
import com.renvozo.openad.ads.reward.RewardVideoAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;

import ksutil.KsAdHelper;

import java.util.List;

public class RewardVideoAdLoader extends KsAdLoader {

    /**
     * Null before a load completes, reset at the start of each load(), and cleared by release().
     */
    private KsRewardVideoAd rewardVideo;
    private RewardVideoAdDataImpl rewardData;
    private OnMonitEventListener reportListener;

    /**
     * Set by onAdPre; exposure and the win report both depend on it.
     */
    private boolean preReceived;
    private boolean reported;
    private boolean exposed;


    public RewardVideoAdLoader(AdRequestParams requestParams, IAdn adn) {
        super(requestParams, adn);
        init();
    }

    private void init() {
        LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.init()");
        // If adNetwork is null at construction, click and exposure reports are skipped for good.
        reportListener = adNetwork == null ? null : adNetwork.getReportBean();
        rewardData = new RewardVideoAdDataImpl(false);
        rewardData.setRewardAdNotifyListener(new RewardDataListener());
    }

    public void load() {
        LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.load()");
        // Clearing first means a show requested while this load is pending takes the expired
        // branch instead of playing the older ad.
        rewardVideo = null;
        // Long.parseLong throws NumberFormatException for a null or non-numeric position id.
        final long rewardId = Long.parseLong(requestParams.getAdPosId());
        final KsScene scene = new KsScene.Builder(rewardId)
                .screenOrientation(requestParams.getOrientation())
                .build();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new RewardLoadListener());
    }

    /**
     * Sends the winning bid once; later onAdPre calls only set preReceived again.
     */
    private void reportPreWin(int wBid) {
        if (preReceived && !reported) {
            reported = true;
            KsAdHelper.reportBidResult(rewardVideo, wBid, true);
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


    public void release() {
        rewardVideo = null;
        rewardData = null;
    }

    private class RewardLoadListener implements KsLoadManager.RewardVideoAdListener {


        @Override
        public void onError(int code, String msg) {
            LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.onError(), code=" + code + ", message=" + msg);
            if (adNetwork != null) {
                // The SDK code and message go into the exception text under -2106, and adNetwork
                // is then dropped so no second result is sent.
                adNetwork.on3rdSdkFail(new MeituAdException(-2106, "code=" + code + ", message=" + msg));
            }
            adNetwork = null;
        }

        @Override
        public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {
        }

        @Override
        public void onRewardVideoAdLoad(final @Nullable List<KsRewardVideoAd> list) {
            LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.onRewardVideoAdLoad()");

            if (list != null && list.size() > 0) {
                rewardVideo = list.get(0);
                // Set before on3rdSdkSucc so the receiver sees the level on the data object it
                // gets.
                rewardData.setECPMLevel(KsAdHelper.getEcpmLevel(rewardVideo));
                if (adNetwork != null) {
                    adNetwork.on3rdSdkSucc(rewardData);
                }
            } else {
                // A null or empty list becomes failure code 2004.
                if (adNetwork != null) {
                    adNetwork.on3rdSdkFail(new MeituAdException(2004, "Ks onRewardVideoAdLoaded, but list is empty"));
                }
            }

            // Cleared on every path, so only the first load result or error reaches adNetwork.
            adNetwork = null;
        }
    }


    private class RewardDataListener implements RewardAdDataNotifyListener {

        @Override
        public void onDestroy() {
            LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.onDestroy()");
            release();
        }

        @Override
        public void onAdPre(int wBid) {
            preReceived = true;
            reportPreWin(wBid);
        }

        @Override
        public void onBiddingFailed() {
            KsAdHelper.reportBidResult(rewardVideo, 0, false);
        }

        @Override
        public void showReward(Activity activity) {
            LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.showReward()");
            // Shows only an ad that is present and that the SDK still reports as enabled;
            // otherwise reports -2107 and releases.
            if (rewardVideo != null && rewardVideo.isAdEnable()) {
                // A new listener per show, so its rewardDelivered flag starts false for every
                // playback.
                rewardVideo.setRewardAdInteractionListener(new RewardInteractionListener());
                // No play config is passed here, unlike the interstitial loader, which builds a
                // default KsVideoPlayConfig.
                rewardVideo.showRewardVideoAd(activity, null);
            } else {
                LogUtils.d("[AdNetwork][Ks] ad has showed or expired.");
                if (rewardData != null) {
                    rewardData.onError(-2107, "ad showed or has expired.");
                }
                release();
            }
        }
    }

    private class RewardInteractionListener implements KsRewardVideoAd.RewardAdInteractionListener {

        /**
         * Shared by onRewardVerify and onRewardStepVerify; whichever arrives first delivers the
         * reward and the other then does nothing.
         */
        private boolean rewardDelivered;


        @Override
        public void onPageDismiss() {
            LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.onPageDismiss()");
            if (rewardData != null) {
                // Dismissing the playback page is reported to the data object as the ad closing.
                rewardData.onAdClose();
            }
        }

        /**
         * Both this and onRewardStepVerify call onReward, but one playback delivers onReward
         * at most once.
         */
        @Override
        public void onRewardVerify() {
            LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.onRewardVerify()");
            if (rewardData != null && !rewardDelivered) {
                rewardDelivered = true;
                rewardData.onReward();
            }
        }

        @Override
        public void onVideoSkipToEnd(final long l) {
            LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.onVideoSkipToEnd()");
            if (rewardData != null) {
                // The skip position in l is not used; only the skip itself is forwarded.
                rewardData.onSkip();
            }
        }

        @Override
        public void onVideoPlayError(final int i, final int i1) {
            LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.onVideoPlayError()");
            if (rewardData != null) {
                // The SDK's code and extra values are carried in the message under -2107.
                rewardData.onError(-2107, "onVideoPlayError, code=" + i + ", extra=" + i1);
            }
        }


        @Override
        public void onVideoPlayEnd() {
            LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.onVideoPlayEnd()");
            if (rewardData != null) {
                rewardData.onVideoComplete();
            }
        }


        @Override
        public void onVideoPlayStart() {
            LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.onVideoPlayStart()");
            if (rewardData != null) {
                // The start of video playback counts as the ad being shown, and as the exposure
                // point.
                rewardData.onAdShow();
            }

            // Reported only after onAdPre, and no more than once per loader.
            reportExposure();
        }


        @Override
        public void onRewardStepVerify(int i, int i1) {
            LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.onRewardStepVerify() i = " + i + "; i1 = " + i1);
            if (rewardData != null && !rewardDelivered) {
                rewardDelivered = true;
                rewardData.onReward();
            }
        }

        @Override
        public void onAdClicked() {
            LogUtils.d("[AdNetwork][Ks] KsRewardVideoAdLoadInteractive.onAdClicked()");
            if (rewardData != null) {
                rewardData.onRewardVideoClicked();
            }

            // The click is reported to the monitor listener even if rewardData has been released.
            reportClick();
        }

        @Override
        public void onExtraRewardVerify(int i) {

        }
    }


}
