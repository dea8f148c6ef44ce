/*
 * Adapts the com.qq.e reward-video SDK to RewardVideoAdDataImpl, with the adapter itself acting as
 * the SDK listener. createAdData must run before callbacks arrive, because it builds the wrapper,
 * binds its notify listener and stores the SDK object that every later step reads. On load, the
 * ecpm level is set and the wrapper is passed to the ad network. The network reference is then
 * dropped, so only the first of load or error reaches it. Later SDK events are forwarded to the
 * wrapper, and the wrapper's showReward, onAdPre and onDestroy drive showing, bidding reports and
 * release.
 */
package com.renvozo.openad.tencentlib.adapter;

import android.app.Activity;

import com.renvozo.openad.ads.inner.listener.RewardAdDataNotifyListener;
import com.renvozo.openad.ads.reward.RewardVideoAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import report.AdReporter;

import java.util.Map;

public class TencentRewardVideoAdapter extends TencentBaseLoader implements RewardVideoADListener {

    //   广点通 SDK 激励视频广告
    private RewardVideoAD rewardVideoAd;
    // 美图广告统一格式视频数据封装类
    private RewardVideoAdDataImpl adData;
    /**
     * Taken from the ad network at construction; when it is null, exposure and click reports are
     * skipped.
     */
    private OnMonitEventListener reportListener;
    /**
     * Set by the wrapper's onAdPre, not by the SDK show callback; it gates the bidding-win and
     * exposure reports.
     */
    private boolean adShown;
    /**
     * One-shot guards that keep the bidding-win report and the exposure report to a single send
     * each.
     */
    private boolean bidReported;
    private boolean exposureReported;

    /**
     * Arguments arrive in the opposite order to the other adapters and are passed to the base
     * loader in its own order.
     */
    public TencentRewardVideoAdapter(IAdn adNetwork, AdRequestParams adRequestParams) {
        super(adRequestParams, adNetwork);
        reportListener = adNetwork == null ? null : adNetwork.getReportBean();
    }

    /**
     * 创建美图统一格式广告数据
     *
     * @param rewardVideoAD 广点通激励视频广告
     */
    public RewardVideoAdDataImpl createAdData(RewardVideoAD rewardVideoAD) {
        // Keeps the SDK object the caller built; this method neither creates nor loads it.
        this.rewardVideoAd = rewardVideoAD;
        // 创建美图统一格式广告数据封装类
        adData = new RewardVideoAdDataImpl(false);

        // 美图统一格式广告数据广告展示、广告关闭等相关操作的回调方法
        bindNotifyListener();
        return adData;
    }

    /**
     * 美图统一格式广告数据广告展示、广告关闭等相关操作的回调方法
     */
    private void bindNotifyListener() {
        // When adData is null, no listener is bound and wrapper-driven showing and reporting never
        // happen.
        if (adData != null) {
            adData.setRewardAdNotifyListener(new RewardAdDataNotifyListener() {

                @Override
                public void showReward(Activity activity) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [tencent] initListener. showReward.");
                    }
                    // 判断广告是否有效
                    if (rewardVideoAd != null && !rewardVideoAd.hasShown() && rewardVideoAd.isValid()) {
                        rewardVideoAd.showAD();
                    } else {
                        if (LogUtils.isEnabled) {
                            LogUtils.d(" [AdNetwork] [tencent] ad has showned or expired.");
                        }
                        if (adData != null) {
                            adData.onError(-2107, "ad showned or has expired.");
                        }
                        release();
                    }
                }

                @Override
                public void onDestroy() {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [tencent] initListener.onDestroy.");
                    }
                    release();
                }

                @Override
                public void onAdPre(int preResult) {
                    // Marks the ad ready for reporting; the bidding-win report and later exposure
                    // reports depend on this flag.
                    adShown = true;
                    reportPreResult(preResult);
                }

                @Override
                public void onBiddingFailed() {
                    AdReporter.reportBiddingResult(rewardVideoAd, 0, false);
                }
            });
        }
    }

    private void reportPreResult(int preResult) {
        if (adShown && !bidReported) {
            bidReported = true;
            AdReporter.reportBiddingResult(rewardVideoAd, preResult, true);
        }
    }

    /**
     * Dropping both references makes later SDK callbacks find adData null and do nothing, and
     * makes showReward take its not-shown branch.
     */
    private void release() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [tencent] release.");
        }
        // 释放广告对象引用
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
        }
        if (adData != null) {
            adData = null;
        }
    }

    private void reportExposure() {
        if (reportListener != null && adShown && !exposureReported) {
            reportListener.onRenderExposured("gdt");
            exposureReported = true;
        }
    }

    private void reportClick() {
        if (reportListener != null) {
            reportListener.onClicked("gdt");
        }
    }

    /**
     * 广告关闭时调用
     */
    @Override
    public void onADClose() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [tencent] onADClose." + "null == mRewardVideoAdDataImpl :" + (adData == null));
        }
        if (adData != null) {
            adData.onAdClose();
        }
    }

    /**
     * 广告数据请求成功回调
     */
    @Override
    public void onADLoad() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [tencent] onADLoad." + "null == mRewardVideoAdDataImpl :" + (adData == null));
        }
        if (adData != null) {
            // The ecpm level is read from the stored SDK object, so createAdData must have stored
            // it before the load completes.
            adData.setECPMLevel(AdReporter.getEcpmLevel(rewardVideoAd));
        }
        if (adNetwork != null) {
            adNetwork.on3rdSdkSucc(adData);
        }
        // 销毁广告网络接口
        adNetwork = null;
    }

    /**
     * 视频缓存成功，激励视频广告已经缓存到本地。
     */
    @Override
    public void onVideoCached() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [tencent] onVideoCached." + "null == mRewardVideoAdDataImpl :" + (adData == null));
        }
        if (null != adData) {
            adData.onVideoCached();
        }
    }

    /**
     * 广告出错时调用
     */
    @Override
    public void onError(AdError adError) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [tencent] onError, " + "null == mRewardVideoAdDataImpl :" + (adData == null) + " .adError:" + (adError == null ?
                    "null" : adError.toString()));
        }
        if (adNetwork != null) {
            // A null error falls back to -2106 with a fixed message; otherwise the SDK's own code
            // and message are passed through unchanged.
            adNetwork.on3rdSdkFail(new MeituAdException(adError == null ? -2106 : adError.getErrorCode(), adError == null ? "gdt onError callback,but adError is null" : adError.getErrorMsg()));
        }
        adNetwork = null;
    }

    /**
     * 广告展示时调用
     */
    @Override
    public void onADShow() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [tencent] onADShow." + "null == mRewardVideoAdDataImpl :" + (adData == null));
        }
        if (null != adData) {
            adData.onAdShow();
        }
        // The exposure is counted here rather than in onADExpose, which only logs.
        reportExposure();
    }

    /**
     * 广告点击时调用
     */
    @Override
    public void onADClick() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [tencent] onADClick." + "null == mRewardVideoAdDataImpl :" + (adData == null));
        }
        if (null != adData) {
            adData.onRewardVideoClicked();
        }
        reportClick();
    }

    /**
     * 激励达成时调用
     */
    @Override
    public void onReward(Map<String, Object> map) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [tencent] onReward." + "null == mRewardVideoAdDataImpl :" + (adData == null));
        }
        // 激励发放
        if (adData != null) {
            // The reward is granted through the wrapper only while it has not been released.
            adData.onReward();
        }
    }

    @Override
    public void onADExpose() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [tencent] onADExpose." + "null == mRewardVideoAdDataImpl :" + (adData == null));
        }
    }

    @Override
    public void onVideoComplete() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [tencent] onVideoComplete." + "null == mRewardVideoAdDataImpl :" + (adData == null));
        }
        if (adData != null) {
            adData.onVideoComplete();
        }
    }
}
