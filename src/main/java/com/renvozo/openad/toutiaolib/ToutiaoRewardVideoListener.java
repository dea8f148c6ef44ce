/*
 * Bridges one Toutiao reward video load to the app's ad model. When the SDK loads an ad, the ad is
 * wrapped in a RewardVideoAdDataImpl and listeners are wired both ways: wrapper requests such as
 * show and bidding go to the SDK ad, and SDK playback events go to the wrapper and to the report
 * listener. The wrapper is then handed to the IAdn through on3rdSdkSucc, while load errors go to
 * on3rdSdkFail. The adn reference is dropped after a successful load. Close or error releases the
 * SDK ad and the wrapper, after which nothing is forwarded to the wrapper. Bidding wins and
 * exposure are reported at most once, and only after onAdPre.
 */
package com.renvozo.openad.toutiaolib;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.renvozo.openad.ads.inner.listener.RewardAdDataNotifyListener;
import com.renvozo.openad.ads.reward.RewardVideoAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import report.AdEventReporter;

public class ToutiaoRewardVideoListener implements TTAdNative.RewardVideoAdListener {

    /**
     * Receiver for the load result; nulled after a successful load so a later onError cannot
     * report a second outcome.
     */
    protected IAdn adn;
    private RewardVideoAdDataImpl rewardVideoAdData;
    private TTRewardVideoAd rewardVideoAd;

    /**
     * Captured once here, so exposure and click reports keep their target even after
     * Toutiao.release clears its own monitor.
     */
    private OnMonitEventListener reportListener;
    /**
     * Set after the first exposure report and never reset.
     */
    private boolean exposureReported;
    /**
     * Set by onAdPre; exposure and the bidding win are reported only after it.
     */
    private boolean preLoaded;
    /**
     * Guards the single bidding-win report in notifyAdPre.
     */
    private boolean biddingReported;

    public ToutiaoRewardVideoListener(IAdn adn, AdRequestParams requestParams) {
        this.adn = adn;
        this.reportListener = adn == null ? null : adn.getReportBean();

    }

    /**
     * Called only from onRewardVideoAdLoad after rewardVideoAd is set, which bindListeners needs
     * in order to attach the SDK interaction listener.
     */
    private RewardVideoAdDataImpl createAdData() {
        rewardVideoAdData = new RewardVideoAdDataImpl(false);

        bindListeners();
        return rewardVideoAdData;
    }

    //数据预处理成功后，仅上报一次竞价结果
    private void notifyAdPre(int biddingPrice) {
        // A second onAdPre finds biddingReported true and sends nothing, so the ecpm of the first
        // call is the price reported.
        if (preLoaded && !biddingReported) {
            biddingReported = true;
            AdEventReporter.notifyBiddingResult(rewardVideoAd, biddingPrice, true);
        }
    }


    private void bindListeners() {
        if (rewardVideoAdData != null) {
            // Wrapper-side requests from the app: show, destroy and the bidding outcome.
            rewardVideoAdData.setRewardAdNotifyListener(new RewardAdDataNotifyListener() {

                @Override
                public void showReward(Activity activity) {
                    LogUtils.d(" [AdNetwork][toutiao] showReward");
                    // Null once onAdClose or onError has released, so showing after close does
                    // nothing.
                    if (null != rewardVideoAd) {
                        rewardVideoAd.showRewardVideoAd(activity);
                    }
                }

                @Override
                public void onDestroy() {
                    LogUtils.d(" [AdNetwork][toutiao] onDestroy");
                }

                @Override
                public void onAdPre(int ecpm) {
                    preLoaded = true;
                    notifyAdPre(ecpm);
                }

                @Override
                public void onBiddingFailed() {

                    // Unlike a win, a failure is sent on every call.
                    AdEventReporter.notifyBiddingResult(rewardVideoAd, 0, false);

                }

            });
        }

        if (rewardVideoAd != null) {
            // SDK-side events; each is forwarded to the wrapper only while it still exists.
            rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    if (LogUtils.isEnabled)
                        LogUtils.d(" [AdNetwork] [toutiao] ttRewardAdInteractionListener.onAdShow.(null == mRewardVideoAdDataImpl):" + (rewardVideoAdData == null));

                    if (rewardVideoAdData != null) {
                        rewardVideoAdData.onAdShow();
                    }
                    // Runs even when the wrapper is gone; it reports at most once and only after
                    // onAdPre has set preLoaded.
                    reportExposure();

                }

                @Override
                public void onAdVideoBarClick() {
                    if (LogUtils.isEnabled)
                        LogUtils.d(" [AdNetwork] [toutiao] ttRewardAdInteractionListener.onAdVideoBarClick.(null == mRewardVideoAdDataImpl):" + (rewardVideoAdData == null));
                    if (rewardVideoAdData != null) {
                        rewardVideoAdData.onRewardVideoClicked();
                    }

                    // Unlike exposure, every click is reported.
                    reportClick();

                }

                @Override
                public void onAdClose() {
                    if (LogUtils.isEnabled)
                        LogUtils.d(" [AdNetwork] [toutiao] ttRewardAdInteractionListener.onAdClose.(null == mRewardVideoAdDataImpl):" + (rewardVideoAdData == null));
                    if (rewardVideoAdData != null) {
                        rewardVideoAdData.onAdClose();
                    }
                    // Drops both references after close, so later wrapper forwarding and
                    // showReward calls do nothing.
                    release();
                }

                @Override
                public void onVideoComplete() {
                    if (LogUtils.isEnabled)
                        LogUtils.d(" [AdNetwork] [toutiao] ttRewardAdInteractionListener.onVideoComplete.(null == mRewardVideoAdDataImpl):" + (rewardVideoAdData == null));
                    if (rewardVideoAdData != null) {
                        rewardVideoAdData.onVideoComplete();
                    }
                }

                @Override
                public void onVideoError() {
                    if (LogUtils.isEnabled)
                        LogUtils.d(" [AdNetwork] [toutiao] ttRewardAdInteractionListener.onVideoError.(null == mRewardVideoAdDataImpl):" + (rewardVideoAdData == null));
                    if (rewardVideoAdData != null) {
                        // Playback errors reach the wrapper as -2107, while the load error path
                        // uses -2106.
                        rewardVideoAdData.onError(-2107, "vdeoError");
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    if (LogUtils.isEnabled)
                        LogUtils.d(" [AdNetwork] [toutiao] ttRewardAdInteractionListener.onRewardVerify.(null == mRewardVideoAdDataImpl):" + (rewardVideoAdData == null));
                    // A reward is granted only when the SDK verifies it with errorCode 0;
                    // otherwise the call is only logged.
                    if (rewardVideoAdData != null && rewardVerify && errorCode == 0) {
                        rewardVideoAdData.onReward();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    if (LogUtils.isEnabled)
                        LogUtils.d(" [AdNetwork] [toutiao] ttRewardAdInteractionListener.onSkippedVideo.(null == mRewardVideoAdDataImpl):" + (rewardVideoAdData == null));

                    if (rewardVideoAdData != null) {
                        rewardVideoAdData.onSkip();
                    }
                }
            });
        }
    }


    private void release() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [toutiao] release.");
        }
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
        }
        if (rewardVideoAdData != null) {
            rewardVideoAdData = null;
        }

    }


    @Override
    public void onError(int code, String msg) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [toutiao] onError .i:" + code + ",s:" + msg);
        }
        if (null != adn) {
            // The SDK code and message are packed into the message as "i:<code>,s:<msg>"; adn is
            // null after a successful load, so an error then is not forwarded.
            adn.on3rdSdkFail(new MeituAdException(-2106, "i:" + code + ",s:" + msg));
        }
        release();
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork] [toutiao] onRewardVideoAdLoad .");

        // Must be set before createAdData, since bindListeners attaches the interaction listener
        // only to a non-null ad.
        this.rewardVideoAd = ttRewardVideoAd;
        if (null != adn) {
            adn.on3rdSdkSucc(createAdData());

        }
        // From here on the wrapper, not adn, carries the ad.
        this.adn = null;
    }

    @Override
    public void onRewardVideoCached() {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork] [toutiao] onRewardVideoCached .");
        // Before a load or after release there is no wrapper, and the cache event is dropped.
        if (rewardVideoAdData != null) {
            rewardVideoAdData.onVideoCached();
        }
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork] [toutiao] onRewardVideoCached with param ttRewardVideoAd.");
        // Handled the same way as the no-argument overload.
        if (rewardVideoAdData != null) {
            rewardVideoAdData.onVideoCached();
        }
    }


    //预处理完成后，展示时仅曝光一次
    private void reportExposure() {
        // reportListener is null when the constructor got no adn, and then no exposure is sent.
        if (reportListener != null && preLoaded && !exposureReported) {
            reportListener.onRenderExposured("toutiao");
            exposureReported = true;
        }
    }

    //上报点击
    private void reportClick() {
        if (reportListener != null) {
            reportListener.onClicked("toutiao");
        }

    }
}
