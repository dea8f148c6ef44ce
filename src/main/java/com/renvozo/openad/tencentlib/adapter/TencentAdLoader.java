/*
 * Starts a Tencent SDK load for one ad request, in one of six formats: banner, info-flow, reward
 * video, patch, interstitial or splash. Each public load method first stores the caller's IAdn in
 * the shared adNetwork field. It then runs checkRequest, which stops the load and reports failure
 * when required parameters are missing. Valid requests go to a format-specific loader, adapter or
 * SDK object, which reports success or failure to the same IAdn. Throwables raised while a load
 * starts are logged and reported as failures instead of being propagated.
 */
package com.renvozo.openad.tencentlib.adapter;

import android.text.TextUtils;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.bean.adn.AdSize;
import com.renvozo.openad.tencentlib.nativead.TencentBannerAd;
import com.renvozo.openad.tencentlib.nativead.TencentInfoflowAd;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

/**
 * 腾讯广告封装
 */
public class TencentAdLoader {
    /**
     * Copied once when the class is initialised. The catch blocks check this copy, while the other
     * log calls read LogUtils.isEnabled each time.
     */
    private static final boolean logEnabled = LogUtils.isEnabled;
    private SplashAD splashAd;
    /**
     * Network of the most recent load call. Every load method overwrites it before anything else,
     * and checkRequest, reportFailure and the splash runnable all read it. Overlapping requests on
     * one instance therefore share whichever network was stored last.
     */
    private IAdn adNetwork;

    /**
     * Returns false when the params are null, no network is stored, the ad position id or app id
     * is empty, or no activity is set. In that case it reports code -2105 to the stored network if
     * there is one. Without a network, the only trace is the log line.
     */
    private boolean checkRequest(AdRequestParams requestParams) {
        if (null == requestParams || adNetwork == null || TextUtils.isEmpty(requestParams.getAdPosId())|| TextUtils.isEmpty(requestParams.getAppid())|| requestParams.getActivity() == null) {
            if(LogUtils.isEnabled){
                LogUtils.d(" [AdNetwork] [tencent] preCheck "+" invoked. so return failure.");
            }
            if (adNetwork != null) {
                adNetwork.on3rdSdkFail(
                        new MeituAdException(-2105, " null params."));
            }
            return false;
        }
        return true;
    }

    public void loadBanner2(AdRequestParams requestParams, IAdn network) {
        if(LogUtils.isEnabled){
            LogUtils.d(" [AdNetwork] [tencent] loadBanner "+" invoked.(null == requestParams):" + (requestParams == null ? "null" : requestParams.toString()));
        }
        adNetwork = network;
        if(!checkRequest(requestParams)){
            return ;
        }
        try {
            // isTemplate picks between the SDK-rendered banner in TencentBannerLoader and the
            // self-rendered banner built by TencentBannerAd.
            if (requestParams.isTemplate()) {
                //模版模式
                TencentBannerLoader loader = new TencentBannerLoader(requestParams, adNetwork);
                loader.load();
            } else {
                //自渲染模式
                TencentBannerAd adFetcher = new TencentBannerAd(requestParams, adNetwork) ;
                adFetcher.loadAd();
            }
        } catch (Throwable e) {
            if(logEnabled){
                LogUtils.d("TenAdTemplateApi", "loadBanner() called with: e = [" + e.toString() + "]");
            }
            LogUtils.printStackTrace(e);
            // Startup exceptions become a -2106 failure that carries the exception text.
            reportFailure(e.toString());
        }
    }

    /**
     * Shared failure path for the catch blocks of every load method except loadSplash. It does
     * nothing beyond logging when no network is stored.
     */
    private void reportFailure(String info) {
        if(LogUtils.isEnabled){
            LogUtils.d(" [AdNetwork] [tencent] onFailure.");
        }
        if (adNetwork != null) {
            adNetwork.on3rdSdkFail(new MeituAdException(-2106, info));
        }
    }

    public void loadInfoFlow2(AdRequestParams requestParams, IAdn adn) {
        if(LogUtils.isEnabled){
            LogUtils.d(" [AdNetwork] [tencent] loadInfoFlow "+" invoked.(null == requestParams):" + (requestParams == null ? "null" : requestParams.toString()));
        }
        adNetwork = adn;
        if(!checkRequest(requestParams)){
            return ;
        }
        try {
            if (requestParams.isTemplate()) {
                //模版模式
                int expWidth = 360;
                int expHeight = -2;
                // The defaults of 360 wide and -2 high are replaced only by positive values from
                // the accepted size. For example, an accepted size of 320x0 yields ADSize(320,
                // -2). The values are passed as given, without the dpToPx conversion that the
                // template banner applies.
                AdSize useSize = requestParams.getExpressViewAcceptedSize();
                if (useSize != null) {
                    if (useSize.getWidth() > 0) {
                        expWidth = useSize.getWidth();
                    }
                    if (useSize.getHeight() > 0) {
                        expHeight = useSize.getHeight();
                    }
                }
                // TencentInfoFlowListener receives every SDK callback for this request and reports
                // to adn.
                NativeExpressAD nativeExpressAD = new NativeExpressAD(requestParams.getActivity(),
                        new com.qq.e.ads.nativ.ADSize(expWidth,expHeight), requestParams.getAdPosId(),
                        new TencentInfoFlowListener(requestParams,adn));
                nativeExpressAD.setDownAPPConfirmPolicy(
                        DownAPPConfirmPolicy.Default);
                // Requests one ad; the listener wraps only the first view in the returned list.
                nativeExpressAD.loadAD(1);
            } else {
                //自渲染模式
                TencentInfoflowAd adFetcher = new TencentInfoflowAd(requestParams, adn);
                adFetcher.loadAd();
            }
        } catch (Throwable e) {
            if(logEnabled){
                LogUtils.d("TenAdTemplateApi", "loadInfoFlow() called with: e = [" + e.toString() + "]");
            }
            LogUtils.printStackTrace(e);
            reportFailure(e.toString());
        }
    }

    public void loadRewardVideo(AdRequestParams requestParams, IAdn adn) {
        if(LogUtils.isEnabled){
            LogUtils.d(" [AdNetwork] [tencent] loadRewardVideo "+" invoked.(null == requestParams):" + (requestParams == null ? "null" : requestParams.toString()));
        }
        adNetwork = adn;
        if(!checkRequest(requestParams)){
            return ;
        }
        try {
            // The adapter is the SDK listener. createAdData then gives it the RewardVideoAD,
            // before loadAD starts the request.
            TencentRewardVideoAdapter videoAdapter =  new TencentRewardVideoAdapter(adn, requestParams);
            RewardVideoAD youtuAd = new RewardVideoAD(
                    requestParams.getActivity(), requestParams.getAdPosId(),
                    videoAdapter);
            videoAdapter.createAdData(youtuAd);
            youtuAd.loadAD();
        } catch (Throwable e) {
            if(logEnabled){
                LogUtils.d("TenAdTemplateApi", "loadInfoFlow() called with: e = [" + e.toString() + "]");
            }
            LogUtils.printStackTrace(e);
            reportFailure(e.toString());
        }
    }

    public void loadPatchAd3(AdRequestParams requestParams, IAdn adn) {
        LogUtils.d(" [AdNetwork] [tencent] loadPatchAd "+" invoked.(null == requestParams):" + (requestParams == null ? "null" : requestParams.toString()));
        adNetwork = adn;
        if(!checkRequest(requestParams)){
            return ;
        }
        try {
            // Patch ads use the native express adapter, whose loadAd performs the SDK request.
            TencentNativeExpressAdapter nativeExpressAD = new TencentNativeExpressAdapter(requestParams, adn);
            nativeExpressAD.loadAd();
        } catch (Throwable e) {
            if(logEnabled){
                LogUtils.d("TenAdTemplateApi", "loadPatchAd() called with: e = [" + e.toString() + "]");
            }
            LogUtils.printStackTrace(e);
            reportFailure(e.toString());
        }
    }

    public void loadInterstitialAd2(AdRequestParams requestParams, IAdn adn) {
        LogUtils.d(" [AdNetwork] [tencent] loadInterstitialAd "+" invoked.(null == requestParams):" + (requestParams == null ? "null" : requestParams.toString()));
        adNetwork = adn;
        if(!checkRequest(requestParams)){
            return ;
        }
        try {
            // Interstitials report success only after rendering; see TencentInterstitialLoader.
            TencentInterstitialLoader loader = new TencentInterstitialLoader(requestParams, adn);
            loader.load();

        } catch (Throwable e) {
            if(logEnabled){
                LogUtils.d("TenAdTemplateApi", "loadInterstitialAd() called with: e = [" + e.toString() + "]");
            }
            LogUtils.printStackTrace(e);
            reportFailure(e.toString());
        }
    }

    public void loadSplash(final AdRequestParams requestParams, IAdn adn) {
        if(LogUtils.isEnabled){
            LogUtils.d(" [AdNetwork] [tencent] loadSplash "+" invoked.(null == requestParams):" + (requestParams == null ? "null" : requestParams.toString()));
        }
        adNetwork = adn;
        if(!checkRequest(requestParams)){
            return ;
        }
        // A splash needs a container view group. Without one the method returns without any
        // callback to the network.
        if (requestParams.getViewGroup() == null) {
            return;
        }
        if (splashAd == null ) {
            // Creates and fetches the splash on the main thread. The runnable reads the adNetwork
            // field when it runs, so it reports to whichever network was stored last. Its failures
            // are reported directly with code -2105 rather than through reportFailure.
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    try {
                        TencentSplashAdapter tencentSplashAdapter = new TencentSplashAdapter(requestParams, adNetwork);
                        tencentSplashAdapter.fetchAd();
                    } catch (Throwable e) {
                        LogUtils.d("TenAdTemplateApi", "run() called tencent e " + e.toString());
                        if (adNetwork != null) {
                            adNetwork.on3rdSdkFail(new MeituAdException(-2105,
                                    " tencent sdk not usefull. e" + e.toString()));
                        }
                    }
                }
            });
        }
    }
}
