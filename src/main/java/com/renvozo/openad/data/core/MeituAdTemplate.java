package com.renvozo.openad.data.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.callback.BannerAdListener;
import com.renvozo.openad.data.callback.DrawAdListener;
import com.renvozo.openad.data.callback.InfoFlowAdListener;
import com.renvozo.openad.data.callback.InteractionAdListener;
import com.renvozo.openad.data.callback.PatchAdListener;
import com.renvozo.openad.data.callback.RewardVideoAdListener;
import com.renvozo.openad.data.callback.SplashAdListener;

/**
 * description:Ad请求模板
 */
public interface MeituAdTemplate {


    /**
     * 拉取开屏广告
     * @param params 请求广告位的参数以及其他
     * @param listener 回调监听
     */
    void loadSplash(MtAdSlot params, SplashAdListener listener, int showTimeOut, Activity activity, ViewGroup mContainer);


    /**
     * 拉取信息流广告
     */
    void loadInfoFlow(MtAdSlot params, Activity activity, InfoFlowAdListener listener);


    /**
     * 拉取插页（插屏）广告
     */
    void loadInterstitial(MtAdSlot params, Activity activity, InteractionAdListener listener);


    /**
     * 拉取横幅广告
     * @param params 请求廣告位的參數以及其他
     * @param activity 活動
     * @param listener 回調監聽
     */
    void loadBanner(MtAdSlot params, Activity activity,BannerAdListener listener);


    /**
     * 拉取激励广告
     * @param params 请求廣告位的參數以及其他
     * @param activity 活動
     * @param listener 回調監聽
     */
    void loadReward(MtAdSlot params, Activity activity,RewardVideoAdListener listener);

    /**
     * 拉取视频信息流
     */
    void loadDrawVideoAd(MtAdSlot slot, Activity activity, DrawAdListener adListener);

    /**
     * 拉取贴片广告
     */
    void loadPatchAd(MtAdSlot slot, Activity activity, PatchAdListener adListener);

}
