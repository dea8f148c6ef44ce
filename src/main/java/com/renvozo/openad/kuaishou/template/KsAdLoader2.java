/*
 * Routes Kuaishou ad requests for splash, interstitial, reward video and draw formats to a new
 * per-format loader object on each call. Each public method first stores the given IAdn in the
 * shared adn field, because checkRequest and reportFailure report to that field rather than to a
 * parameter, so a failure reaches the network passed in the most recent call. Invalid parameters
 * are reported with code -2105. Any exception or error thrown synchronously while building or
 * starting a loader is caught and reported with code -2106.
 */
package com.renvozo.openad.kuaishou.template;

import android.text.TextUtils;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.kuaishou.nativead.KsNativeAdLoader;

/**
 * 快手 广告请求 入口.
 */
public class KsAdLoader2 {

    private static final String TAG = "KsAdTemplateApi";
    /**
     * Captured once when the class initializes, so later changes to LogUtils.isEnabled do not
     * affect the lines that read this copy. The lines that read LogUtils.isEnabled directly do see
     * such changes.
     */
    private static final boolean logEnabled = LogUtils.isEnabled;
    /**
     * Network of the latest call, shared by every load method and read by checkRequest and
     * reportFailure.
     */
    private IAdn adn;

    public KsAdLoader2() {
    }

    /**
     * Chooses the loader by isTemplate() only; no checkRequest runs here, and adNetwork is
     * stored in adn so load failures reach it.
     */
    public void loadSplashAd(AdRequestParams mRequestParams, IAdn adNetwork) {
        // Set before the try block so that reportFailure in the catch can reach adNetwork.
        this.adn = adNetwork;
        try {
            // A true isTemplate() sends the request to the feed loader, and false sends it to the
            // native loader's loadNativeAd2.
            if (mRequestParams.isTemplate()) {//加载的是模板广告
                new KsFeedAdLoader(mRequestParams, adNetwork).loadFeedAd();
            } else {
                new KsNativeAdLoader(mRequestParams, adNetwork).loadNativeAd2();
            }
        } catch (Throwable e) {
            if (logEnabled) LogUtils.d(TAG, "loadSplashScreenAd() called with: e = [" + e.toString() + "]");
            LogUtils.printStackTrace(e);
            reportFailure(e.toString());
        }

    }

    /**
     * 发起插屏广告加载
     */
    public void loadInterstitialAd(AdRequestParams requestParams, IAdn iAdn) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork][Ks] loadInterstitialAd invoked.(null == requestParams):" + (requestParams == null ? "null" : requestParams.toString()));

        // Must precede checkRequest, which reads the field. Without it, a parameter failure would
        // go to the previous call's network, or nowhere if there was none.
        this.adn = iAdn;
        if (!checkRequest(requestParams))
            return;
        try {
            InterstitialAdLoader loader = new InterstitialAdLoader(requestParams, iAdn);
            loader.load();
        } catch (Throwable e) {
            if (logEnabled) LogUtils.d(TAG, "loadInfoFlow() called with: e = [" + e.toString() + "]");
            LogUtils.printStackTrace(e);
            reportFailure(e.toString());
        }
    }

    public void loadSplashScreenAd2(AdRequestParams requestParams, IAdn iAdn) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork][Ks] loadSplashScreenAd invoked.(null == requestParams):" + (requestParams == null ? "null" : requestParams.toString()));
        this.adn = iAdn;
        if (!checkRequest(requestParams))
            return;
        try {
            SplashAdLoader splashAdLoader = new SplashAdLoader(requestParams, iAdn);
            splashAdLoader.load();
        } catch (Throwable e) {
            if (logEnabled) LogUtils.d(TAG, "loadSplashScreenAd() called with: e = [" + e.toString() + "]");
            LogUtils.printStackTrace(e);
            reportFailure(e.toString());
        }

    }

    public void loadRewardVideoAd(AdRequestParams requestParams, IAdn iAdn) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork][Ks] loadRewardVideo invoked.(null == requestParams):" + (requestParams == null ? "null" : requestParams.toString()));
        this.adn = iAdn;
        if (!checkRequest(requestParams))
            return;
        try {
            RewardVideoAdLoader rewardVideoAdLoader = new RewardVideoAdLoader(requestParams, iAdn);
            rewardVideoAdLoader.load();

        } catch (Throwable e) {
            if (logEnabled) LogUtils.d(TAG, "loadInfoFlow() called with: e = [" + e.toString() + "]");
            LogUtils.printStackTrace(e);
            reportFailure(e.toString());
        }

    }

    public void loadDrawAd4(AdRequestParams requestParams, IAdn iAdn) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork][Ks] loadDrawAd invoked.(null == requestParams):" + (requestParams == null ? "null" : requestParams.toString()));
        this.adn = iAdn;
        if (!checkRequest(requestParams))
            return;
        try {
            KsDrawAdLoader ksDrawAdLoader = new KsDrawAdLoader(requestParams, iAdn);
            ksDrawAdLoader.loadDrawAd3();
        } catch (Throwable e) {
            if (logEnabled) LogUtils.d(TAG, "loadDrawAd() called with: e = [" + e.toString() + "]");
            LogUtils.printStackTrace(e);
            reportFailure(e.toString());
        }
    }


    /**
     * Returns false when any of params, adn, ad position id, app id or activity is missing.
     * TextUtils.isEmpty treats null and "" alike, so an appid of "" fails just like null. With a
     * null adn it returns false silently, since there is no one to notify.
     */
    private boolean checkRequest(AdRequestParams requestParams) {
        //未初始化 或传递错误参数 失败
        if (null == requestParams || null == adn || TextUtils.isEmpty(requestParams.getAdPosId())
                || TextUtils.isEmpty(requestParams.getAppid()) || null == requestParams.getActivity()) {
            if (LogUtils.isEnabled)
                LogUtils.d(" [AdNetwork][Ks] preCheck  invoked. so return failure.");
            if (adn != null)
                adn.on3rdSdkFail(new MeituAdException(-2105, " null params."));
            return false;
        }
        return true;
    }


    /**
     * Wraps the throwable's text in code -2106, and does nothing beyond logging when adn is null.
     */
    private void reportFailure(String errorMsg) {
        if (LogUtils.isEnabled) LogUtils.d(" [AdNetwork][Ks] onFailure.");
        if (adn != null)
            adn.on3rdSdkFail(new MeituAdException(-2106, errorMsg));
    }

}
