/*
 * Routes each kind of Baidu ad request to the loader class that handles it, after a shared
 * parameter check. Every public load method first stores the given IAdn in a field, because
 * reportFail reads that field. It then runs checkParams and builds a fresh loader, which it starts
 * inside a try block. Any Throwable from construction or loading becomes an on3rdSdkFail report
 * with code -2106. The field holds only the listener of the most recent call.
 */
package com.renvozo.openad.baidulib.adapters;

import android.text.TextUtils;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.baidulib.infoflow.BaiduInfoFlowInteractive;
import com.renvozo.openad.data.MeituAdException;

public class BaiduAdDispatcher {

    private IAdn adn;
    /**
     * Wraps the message in a MeituAdException with code -2106; when no listener is set, the
     * failure is dropped silently.
     */
    private void reportFail(String e){
        if(adn != null) {
            adn.on3rdSdkFail(new MeituAdException(-2106, e));
        }
    }

    /**
     * Fails when the params or listener are missing, when the ad position id or app id is null or
     * empty, or when the activity is null. Every such case reports the same "params null" message,
     * and with a null listener nothing is reported at all.
     */
    private boolean checkParams(AdRequestParams params){

        if ((params == null) || (adn == null)
                || TextUtils.isEmpty(params.getAdPosId())
                || TextUtils.isEmpty(params.getAppid())
                || null == params.getActivity()) {
            this.reportFail("params null");
            return false;
        }
        return true;
    }

    public void loadViewGroupAd(AdRequestParams params, IAdn adn){
        this.adn = adn;
        // A null view group is reported as a failure, like the checks in checkParams.
        boolean valid = checkParams(params);
        if (valid && (null == params.getViewGroup())) {
            this.reportFail("viewgroup null");
        }
        // The loader runs only when the check passed and a view group exists; this entry point
        // uses BaiduSplashAdLoader.
        if (valid&&(null != params.getViewGroup())) {
            try {
                BaiduSplashAdLoader adAdapter = new BaiduSplashAdLoader(params, adn);
                adAdapter.loadAd();
            } catch (Throwable e) {
                this.reportFail(e.toString());
            }
        }
    }

    public void loadBannerAd(AdRequestParams params, IAdn adn){
        this.adn = adn;
        if (!checkParams(params)) {
            return;
        }
        try {
            // BannerAdLoader starts through loadFeed rather than loadAd.
            BannerAdLoader adAdapter = new BannerAdLoader(params, adn);
            adAdapter.loadFeed();
        } catch (Throwable e) {
            this.reportFail(e.toString());
        }
    }

    public void loadSplashAd(AdRequestParams params, IAdn adn){
        this.adn = adn;
        if (!checkParams(params)) {
            return;
        }
        try {
            // This entry point builds a RewardVideoAdAdapter.
            RewardVideoAdAdapter ad=new RewardVideoAdAdapter(params, adn);
            ad.loadAd();
        } catch (Throwable e) {
            this.reportFail(e.toString());
        }
    }

    public void loadTemplateAd(AdRequestParams params, IAdn adn){
        this.adn = adn;
        if (!checkParams(params)) {
            return;
        }
        try {
            // Template requests go to FeedAdAdapter, and all others go to
            // BaiduInfoFlowInteractive.
            if (params.isTemplate()) {
                FeedAdAdapter ad = new FeedAdAdapter(params, adn);
                ad.loadAd();
            } else {
                BaiduInfoFlowInteractive adAdapter = new BaiduInfoFlowInteractive(params, adn);
                adAdapter.loadAd();
            }
        } catch (Throwable e) {
            this.reportFail(e.toString());
        }
    }

    public void loadNativeAd(AdRequestParams params, IAdn adn){
        this.adn = adn;
        if (!checkParams(params)) {
            return;
        }
        try {
            // This entry point builds an InterstitialAdAdapter.
            InterstitialAdAdapter ad = new InterstitialAdAdapter(params, adn);
            ad.loadAd();
        } catch (Throwable e) {
            this.reportFail(e.toString());
        }
    }

    public void loadDrawAd2(AdRequestParams params, IAdn adn){
        this.adn = adn;
        if (!checkParams(params)) {
            return;
        }
        try {
            // DrawAdLoader starts through loadDraw; a Throwable here is logged before it is
            // reported.
            DrawAdLoader adAdapter = new DrawAdLoader(params, adn);
            adAdapter.loadDraw();
        } catch (Throwable e) {
            LogUtils.d("BaiduApi", "loadDrawAd() called with: e = [" + e.toString() + "]");
            this.reportFail(e.toString());
        }
    }

    public void loadPatchAd2(AdRequestParams params, IAdn adn){
        // Logs on entry, and on failure logs again before reporting.
        LogUtils.d("BaiduApi", "Baidu loadPatchAd()");
        this.adn = adn;
        if (!checkParams(params)) {
            return;
        }
        try {
            PatchAdAdapter ad = new PatchAdAdapter(params, adn);
            ad.loadAd();
        } catch (Throwable e) {
            LogUtils.d("BaiduApi", "loadPatchAd() called with: e = [" + e.toString() + "]");
            this.reportFail(e.toString());
        }
    }

}
