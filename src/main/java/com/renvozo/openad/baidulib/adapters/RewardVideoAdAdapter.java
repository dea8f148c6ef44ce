/*
 * Loads and shows a rewarded video ad. loadAd creates a RewardVideoAdDataImpl and a RewardVideoAd
 * wired to RewardVideoListener, attaches the host-facing callbacks and starts loading. adn
 * receives the data once, from onAdLoaded or onVideoDownloadSuccess, whichever comes first; both
 * clear adn. The host then calls onAdPre for the win report, showReward to play the ad and
 * onDestroy to drop references. Playback completion both marks the video complete and grants the
 * reward.
 */
package com.renvozo.openad.baidulib.adapters;

import android.app.Activity;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.renvozo.openad.ads.inner.listener.RewardAdDataNotifyListener;
import com.renvozo.openad.ads.reward.RewardVideoAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.baidulib.util.BiddingUtil;

public class RewardVideoAdAdapter extends BaseAdLoader {

    private RewardVideoAd rewardVideoAd;
    private RewardVideoAdDataImpl rewardAdData;
    private OnMonitEventListener monitorListener;
    private boolean exposureReported;
    private boolean bidReported;
    /**
     * The once-only flags for exposure and win; onAdPre sets preAdReceived, and the other two
     * start false.
     */
    private boolean preAdReceived;

    public RewardVideoAdAdapter(AdRequestParams requestParams, IAdn adn) {
        super(requestParams, adn);
        monitorListener = adn == null ? null : adn.getReportBean();
    }

    private void reportEcpm(final int ecpm) {
        if (preAdReceived && !bidReported) {
            bidReported = true;
            BiddingUtil.onBiddingResult(rewardVideoAd, ecpm, true);
        }
    }

    private void reportExposure() {
        if (null != monitorListener && preAdReceived && !exposureReported) {
            monitorListener.onRenderExposured("baidu");
            exposureReported = true;
        }
    }

    private void reportClick() {
        if (null != monitorListener) {
            monitorListener.onClicked("baidu");
        }
    }

    /**
     * After this the SDK callbacks skip every adData call, and showReward does nothing.
     */
    private void clearAds() {
        rewardAdData = null;
        rewardVideoAd = null;
    }

    public void loadAd() {
        // The data object is created before the SDK ad, so listener callbacks that fire during
        // loading find it.
        rewardAdData = new RewardVideoAdDataImpl(false);
        rewardVideoAd = new RewardVideoAd(requestParams.getActivity(), requestParams.getAdPosId()
                , new RewardVideoListener(), false);
        if (rewardAdData != null) {
            rewardAdData.setRewardAdNotifyListener(new RewardAdDataNotifyListener() {

                @Override
                public void onAdPre(int ecpm) {
                    preAdReceived = true;
                    if (rewardVideoAd != null) {
                        reportEcpm(ecpm);
                    }
                }

                @Override
                public void onBiddingFailed() {
                    // The loss report has no flag check and reports a price of 0.
                    BiddingUtil.onBiddingResult(rewardVideoAd, 0, false);
                }

                @Override
                public void onDestroy() {
                    clearAds();
                }

                @Override
                public void showReward(Activity activity) {
                    if (rewardVideoAd != null) {
                        // The passed activity is not used; show() takes none, and the ad stays
                        // bound to the activity from requestParams.
                        rewardVideoAd.show();
                    }
                }
            });
        }
        // Loading starts only after both listeners are attached.
        rewardVideoAd.load();
    }

    private class RewardVideoListener implements RewardVideoAd.RewardVideoAdListener {

        @Override
        public void onAdClick() {
            if (rewardAdData != null) {
                rewardAdData.onRewardVideoClicked();
            }
            reportClick();
        }

        @Override
        public void onAdClose(float playScale) {
            if (rewardAdData != null) {
                rewardAdData.onAdClose();
            }
        }

        @Override
        public void onAdFailed(String s) {
            if (adn != null) {
                MeituAdException exception = new MeituAdException(-2106,
                        "s:" + s);
                adn.on3rdSdkFail(exception);
            }
            // Clearing adn after a failure stops a later load or download callback from reporting
            // success.
            adn = null;
        }

        @Override
        public void onAdLoaded() {
            // This is the same success path as onVideoDownloadSuccess. Whichever fires first
            // delivers the data and clears adn.
            if (adn != null) {
                rewardAdData.setECPMLevel(BiddingUtil.getECPMLevel(rewardVideoAd));
                adn.on3rdSdkSucc(rewardAdData);
            }
            adn = null;
        }

        @Override
        public void onAdShow() {
            if (rewardAdData != null) {
                rewardAdData.onAdShow();
            }
            reportExposure();
        }

        @Override
        public void onAdSkip(float playScale) {

        }

        /**
         * The reward is granted on playback completion; onRewardVerify below is empty.
         */
        @Override
        public void playCompletion() {

            if (rewardAdData != null) {
                rewardAdData.onVideoComplete();
                rewardAdData.onReward();
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify) {

        }

        @Override
        public void onVideoDownloadFailed() {

        }

        @Override
        public void onVideoDownloadSuccess() {
            if (adn != null) {
                rewardAdData.setECPMLevel(BiddingUtil.getECPMLevel(rewardVideoAd));
                adn.on3rdSdkSucc(rewardAdData);
                adn = null;
            }
            if (rewardAdData != null) {
                // The cache notice goes out on every download success, even after adn has been
                // cleared.
                rewardAdData.onVideoCached();
            }
        }
    }
}
