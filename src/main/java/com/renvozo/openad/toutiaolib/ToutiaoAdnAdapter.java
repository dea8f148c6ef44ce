/*
 * Adapts the TTAdSdk ad library to the IAdn callback interface for splash, banner, info-flow,
 * reward-video, draw-video and interstitial requests. Each load method stores the caller's IAdn in
 * the shared adnCallback field and gets a TTAdNative through preCheck, which can trigger initSdk.
 * It then builds an AdSlot from the AdRequestParams and issues the SDK request inside
 * ThreadUtils.runOnMainUI. The splash, banner and info-flow listeners are inner classes that
 * report through adnCallback and clear it afterwards, except after a successful splash load.
 * Reward-video, draw and interstitial results go to separate listener or loader classes that
 * receive the IAdn directly. initSdk passes the host's MtCustomController to the SDK through
 * ToutiaoCustomController, so the host answers the SDK's permission and device-identifier queries.
 */
package com.renvozo.openad.toutiaolib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.CollectionUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.MeituAdManager;
import com.renvozo.openad.data.bean.MtCustomController;
import com.renvozo.openad.data.bean.MtLocation;
import com.renvozo.openad.data.bean.adn.AdSize;

import java.lang.ref.WeakReference;
import java.util.List;

public class ToutiaoAdnAdapter{

    /**
     * Screen size in dp, cached for the whole process by getScreenSizeDp. A value of 0 means not
     * yet measured; once both values are positive they are returned as they are and never measured
     * again.
     */
    private static int screenWidthDp = 0;
    private static int screenHeightDp = 0;
    /**
     * Splash container, taken from the params on the main thread in loadSplash and read later by
     * SplashAdListener2 when it builds the splash adapter.
     */
    private ViewGroup container;
    /**
     * Callback that the inner listeners read when the SDK answers, not a copy taken at request
     * time. A later load on the same instance therefore sends an earlier listener's result to the
     * newer callback.
     */
    private IAdn adnCallback;

    /**
     * Returns the TTAdNative for a request, or null after reporting on3rdSdkFail with code -2105.
     * Callers must assign adnCallback first: with a null callback the request is rejected and
     * nothing can be reported.
     */
    private TTAdNative preCheck(final AdRequestParams params) {
        if (null == params || null == adnCallback || TextUtils.isEmpty(params.getAdPosId())) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] preCheck  invoked.  init ttnative failed,so return failure.");
            }
            if (null != adnCallback) {
                adnCallback.on3rdSdkFail(new MeituAdException(-2105, " null params."));
            }
            return null;
        }
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [toutiao] preCheck  invoked. will init ttnative.");
        }
        // Uses the app id and activity from the params. A null activity or an empty app id makes
        // createTtAdNative return null without touching the SDK.
        TTAdNative ttAdNative = createTtAdNative(params.getAppid(), params.getActivity());

        // When creation fails but no callback is set, the null is not reported and falls through
        // to the final return, so the caller still gets null.
        if (null == ttAdNative) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] preCheck  invoked.  init ttnative failed,so return failure.");
            }
            if (null != adnCallback) {
                adnCallback.on3rdSdkFail(new MeituAdException(-2105, " toutiao sdk not usefull."));
                return null;
            }
        }
        return ttAdNative;
    }

    /**
     * Converts the pixel size to dp by dividing by density. Example: 1080x2340 px at density 3.0
     * gives {360, 780}. The context is read only on the first measurement, so it must be non-null
     * then.
     */
    public static int[] getScreenSizeDp(final Context context) {
        if (screenWidthDp > 0 && screenHeightDp > 0) {
            return new int[]{screenWidthDp, screenHeightDp};
        }
        //获取屏幕参数
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float density = dm.density;       // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        int width = dm.widthPixels;         // 屏幕宽（像素，如：480px）
        int height = dm.heightPixels;

        // The int cast truncates: 1080 px at density 2.75 is 392.7 dp, stored as 392.
        screenWidthDp = (int) (width / density);  // 屏幕宽度(dp)
        screenHeightDp = (int) (height / density);// 屏幕高度(dp)
        return new int[]{screenWidthDp, screenHeightDp};
    }

    /**
     * 创建TTAdNative，SDK未初始化时先进行初始化
     */
    private TTAdNative createTtAdNative(String appId, Context context) {
        TTAdNative ttAdNative = null;
        // Both a context and an app id are required; otherwise null is returned and initialization
        // is not attempted.
        if (null != context && !TextUtils.isEmpty(appId)) {
            // Initializes only while getAdManager returns null, and passes the application context
            // rather than the activity.
            if (null == TTAdSdk.getAdManager()) {
                initSdk(appId, context.getApplicationContext());
            }
            // The manager is read again after initSdk. initSdk does its work inside a
            // ThreadUtils.runOnMainUI runnable, so whether the manager exists here depends on when
            // that runnable has run. If it is still null, null is returned.
            TTAdManager mTTAdManager = TTAdSdk.getAdManager();
            if (null != mTTAdManager) {
                // createAdNative receives the caller's context (the request's activity), not the
                // application context used for init.
                ttAdNative=mTTAdManager.createAdNative(context);
            }
        }
        return ttAdNative;
    }

    /**
     * 加载开屏广告
     */
    public void loadSplash(final AdRequestParams params, final IAdn adn) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [toutiao] loadSplash  invoked." + "(null == requestParams):" + ((params == null) ? "null" : params.toString()));
        }
        // Assigned before preCheck so that preCheck can report invalid params to this callback.
        this.adnCallback = adn;
        final TTAdNative ttAdNative= preCheck(params);
        if (null == ttAdNative) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] loadSplash  invoked." + "invalide params:");
            }
            return;
        }
        // Size lookup and slot building happen inside the runnable's try block, so an exception
        // there is reported as -2105 together with its message.
        ThreadUtils.runOnMainUI(new Runnable() {
            @Override
            public void run() {
                try {

                    // Stored in the field because SplashAdListener2 needs the container only when
                    // the ad arrives.
                    container = params.getViewGroup();
                    AdSize adSize = params.getExpressViewAcceptedSize();
                    final int[] screenSizeDp = getScreenSizeDp(params.getActivity());
                    // Each dimension falls back to the screen dp on its own. Example: with a
                    // 360x780 dp screen, a null adSize gives 360x780, and an adSize of 0x640 gives
                    // 360x640.
                    final int expressViewWidth = null != adSize && adSize.getWidth() > 0 ? adSize.getWidth() : screenSizeDp[0];
                    final int expressViewHeight = null != adSize && adSize.getHeight() > 0 ? adSize.getHeight() : screenSizeDp[1];
                    LogUtils.d(" [AdNetwork] [toutiao] 请求开屏广告，宽度=" + expressViewWidth + ",高度=" + expressViewHeight);

                    final AdSlot adSlot = new AdSlot.Builder()
                            .setCodeId(params.getAdPosId())
                            .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size,单位dp
                            .setSupportDeepLink(true)
                            .setAdCount(1) //请求广告数量为1条
                            .build();
                    LogUtils.d(" [AdNetwork] [toutiao] loadSplashAd");
                    // The request timeout from the params goes to the SDK; when it expires,
                    // SplashAdListener2.onTimeout reports a -2106 failure.
                    ttAdNative.loadSplashAd(adSlot, new SplashAdListener2(), params.getTimeOut());
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                    if (adnCallback != null) {
                        adnCallback.on3rdSdkFail(new MeituAdException(-2105, " toutiao exception occured, e=" + e.getMessage()));
                    }
                }
            }
        });

    }

    /**
     * Builds the TTAdConfig and calls TTAdSdk.init on the main thread. An exception is only logged
     * and no IAdn is notified. createTtAdNative calls this when the SDK has no manager yet.
     */
    public void initSdk(final String appId, final Context con) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [toutiao] init .");
        }
        ThreadUtils.runOnMainUI(new Runnable() {
            @Override
            public void run() {
                try {
                    MtCustomController mediaController = MeituAdManager.getMediaController();
                    TTAdConfig.Builder builder = new TTAdConfig.Builder();
                            builder
                            .appId(appId)
                            .appName("APP媒体")
                            .useTextureView(true) //使用TextureView控件播放视频
                            .titleBarTheme(0)
                            .allowShowNotify(true) //是否允许sdk展示通知栏提示
                            .debug(LogUtils.isEnabled) //日志开启时打开调试
                            .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                            .supportMultiProcess(false);//不支持多进程
                            // The media controller takes priority and the default controller is
                            // the fallback. When both are null, no custom controller is set on the
                            // builder.
                            if (null != mediaController) {
                                builder.customController(new ToutiaoCustomController(mediaController));
                            } else {
                                MtCustomController customController = MeituAdManager.getDefaultController();
                                if (null != customController) {
                                    builder.customController(new ToutiaoCustomController(customController));
                                }
                            }

                    // The init callback only logs. Neither success nor failure reaches any IAdn,
                    // so a pending request learns about failure only through preCheck.
                    TTAdSdk.init(con, builder.build(), new TTAdSdk.InitCallback() {
                        @Override
                        public void fail(int i, String s) {
                            LogUtils.d(" [AdNetwork] [toutiao] init fail: i = " + i + "; s = " + s);
                        }

                        @Override
                        public void success() {
                            LogUtils.d(" [AdNetwork] [toutiao] init success .");
                        }
                    });
                    LogUtils.d(" [AdNetwork] [toutiao] init ed .");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(" [AdNetwork] [toutiao] init exception: " + e.getMessage());
                }
            }
        });

    }


    /**
     * Answers each TTCustomController query by delegating to the wrapped MtCustomController at the
     * moment the SDK asks. The wrapped controller must be non-null; initSdk constructs this class
     * only with a non-null one.
     */
    private static class ToutiaoCustomController extends TTCustomController {

        private final MtCustomController controller;

        public ToutiaoCustomController(MtCustomController mtController) {
            controller = mtController;
        }

        @Override
        public boolean alist() {
            // The SDK's installed-app-list permission is answered by the host's
            // canReadInstalledPackages.
            return controller.canReadInstalledPackages();
        }

        @Override
        public String getDevImei() {
            return controller.getImei();
        }

        @Override
        public String getDevOaid() {
            return controller.getOaid();
        }

        @Override
        public String getMacAddress() {
            return controller.getMacAddress();
        }

        @Override
        public LocationProvider getTTLocation() {
            MtLocation location = controller.getLocation();
            // A null host location becomes TTLocation(0, 0), so the SDK always receives an object
            // with zero coordinates rather than null.
            return new TTLocation(null != location ? location.getLatitude() : 0, null != location ? location.getLongitude() : 0);
        }

        @Override
        public boolean isCanUseLocation() {
            return controller.canReadLocation();
        }

        @Override
        public boolean isCanUsePhoneState() {
            return controller.canUsePhoneState();
        }

        @Override
        public boolean isCanUseWifiState() {
            // Wi-Fi state permission is answered by the host's general network-state permission.
            return controller.canUseNetworkState();
        }

        @Override
        public boolean isCanUseWriteExternal() {
            return controller.canUseStoragePermission();
        }
    }

    /**
     * 加载横幅广告
     */
    public void loadBanner(final AdRequestParams params, final IAdn adn) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [toutiao] loadBanner  invoked." + "(null == requestParams):" + ((params == null) ? "null" : params.toString()));
        }
        this.adnCallback = adn;
        final TTAdNative ttAdNative = preCheck(params);
        if (null == ttAdNative) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] loadBanner  invoked." + "invalide params:");
            }
            return;
        }
        // When adSize is null, the slot uses 300x45 dp. A non-null adSize is passed as is,
        // including zero dimensions, unlike splash and info-flow, which fall back for each
        // non-positive dimension.
        final AdSize adSize = params.getExpressViewAcceptedSize();
        LogUtils.d(" [AdNetwork] [toutiao] loadBanner, " + (null == adSize ? "null" : "width=" + adSize.getWidth() + ",height=" + adSize.getHeight()) + "，id=" + params.getAdPosId());
        // The slot is built on the calling thread; only loadBannerExpressAd runs inside the
        // main-thread runnable and its try block.
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(params.getAdPosId())
                .setExpressViewAcceptedSize(null == adSize ? 300 : adSize.getWidth(), null == adSize ? 45 : adSize.getHeight()) //期望模板广告view的size,单位dp
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1条
                .build();

        ThreadUtils.runOnMainUI(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener receives the params' WeakReference, so holding the listener
                    // does not keep the activity reachable.
                    ttAdNative.loadBannerExpressAd(adSlot, new BannerAdListener2(params.getWeakActivity()));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (adnCallback != null) {
                        adnCallback.on3rdSdkFail(new MeituAdException(-2105, " toutiao exception occured."));
                    }
                }
            }
        });

    }


    /**
     * 加载信息流广告
     */
    public void loadInfoFlow(final AdRequestParams params, final IAdn adn) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [toutiao] loadInfoFlow  invoked." + "(null == requestParams):" + ((params == null) ? "null" : params.toString()));
        }
        this.adnCallback = adn;
        final TTAdNative ttAdNative = preCheck(params);
        if (null == ttAdNative) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] loadInfoFlow  invoked." + "invalide params:");
            }
            return;
        }
        AdSize adSize = params.getExpressViewAcceptedSize();
        // A missing or non-positive width falls back to 360 and a missing or non-positive height
        // to 0. Example: a null adSize gives 360x0, and 320x-1 gives 320x0.
        final int width = null != adSize && adSize.getWidth() > 0 ? adSize.getWidth() : 360;
        final int height = null != adSize && adSize.getHeight() > 0 ? adSize.getHeight() : 0;
        LogUtils.d(" [AdNetwork] [toutiao] 请求信息流，宽度=" + width + ",高度=" + height);
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(params.getAdPosId())
                .setExpressViewAcceptedSize(width, height) //期望模板广告view的size,单位dp
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1条
                .build();
        ThreadUtils.runOnMainUI(new Runnable() {
            @Override
            public void run() {
                try {
                    // The ad kind goes to the listener, which decides whether the result is
                    // reported at all.
                    ttAdNative.loadNativeExpressAd(adSlot, new InfoFlowAdListener2(params.getAdKind(), params.getWeakActivity()));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (adnCallback != null) {
                        adnCallback.on3rdSdkFail(new MeituAdException(-2105, " toutiao exception occured."));

                    }
                }
            }
        });

    }

    /**
     * 加载激励视频广告
     */
    public void loadRewardVideo(final AdRequestParams params, final IAdn adn) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [toutiao] loadRewardVideo  invoked." + "(null == requestParams):" + ((params == null) ? "null" : params.toString()));
        }
        this.adnCallback = adn;
        final TTAdNative ttAdNative = preCheck(params);
        if (null == ttAdNative) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] loadRewardVideo  invoked." + "invalide params:");
            }
            return;
        }
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] [toutiao] loadRewardVideo . ");
        }
        final AdSize adSize = params.getExpressViewAcceptedSize();
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(params.getAdPosId())
                .setOrientation(params.getOrientation() == 1 ? 2 : 1)
                .setExpressViewAcceptedSize(null == adSize ? 100 : adSize.getWidth(), null == adSize ? 100 : adSize.getHeight()) //期望模板广告view的size,单位dp
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1条
                .build();
        ThreadUtils.runOnMainUI(new Runnable() {
            @Override
            public void run() {
                try {
                    // adn is handed directly to ToutiaoRewardVideoListener together with the
                    // params; here the shared field is used only by the catch block.
                    ttAdNative.loadRewardVideoAd(adSlot, new ToutiaoRewardVideoListener(adn, params));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (adnCallback != null) {
                        adnCallback.on3rdSdkFail(new MeituAdException(-2105, " toutiao exception occured."));
                    }
                }
            }
        });

    }

    /**
     * @param params 传入数据
     * @param adn adn回调
     */
    public void loadDrawVideo(final AdRequestParams params, final IAdn adn) {
        this.adnCallback = adn;
        // Same preCheck gate as the other loads; on failure preCheck has already reported -2105
        // when a callback is present.
        final TTAdNative ttAdNative = preCheck(params);
        if (null == ttAdNative) {
            LogUtils.d(" [AdNetwork] [toutiao] loadDrawVideoAd params error");
            return;
        }
        ThreadUtils.runOnMainUI(new Runnable() {
            @Override
            public void run() {
                try {
                    // The DrawAdLoader is created and started on the main thread with this
                    // TTAdNative, the params and the caller's adn. An exception from either step
                    // is reported as -2105 with its message.
                    new DrawAdLoader(ttAdNative, params, adn).load();
                } catch (Exception e) {
                    if(adnCallback != null)
                        adnCallback.on3rdSdkFail(new MeituAdException(-2105, " toutiao exception, e=" + e.getMessage()));
                }
            }
        });
    }

    /**
     * 加载插屏广告
     * @param params 传入数据
     * @param adn    adn回调
     */
    public void loadInterstitial(final AdRequestParams params, final IAdn adn) {
        this.adnCallback = adn;
        final TTAdNative ttAdNative = preCheck(params);
        if (null == ttAdNative) {
            LogUtils.d(" [AdNetwork] [toutiao] loadInterstitialAd params error");
            return;
        }
        ThreadUtils.runOnMainUI(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.d(" [AdNetwork] [toutiao] loadInterstitialAd");
                    // The InterstitialAdLoader receives the caller's adn directly; only exceptions
                    // thrown while creating or starting it go through adnCallback.
                    new InterstitialAdLoader(ttAdNative, params, adn).load();
                } catch (Exception e) {
                    LogUtils.d("loadInterstitialAd, e=" + e);
                    if (adnCallback != null)
                        adnCallback.on3rdSdkFail(new MeituAdException(-2105, " toutiao exception, e=" + e.getMessage()));
                }
            }
        });
    }

    /**
     * Wraps the first ad of a banner result in a BannerAdHolder. After every SDK callback it sets
     * adnCallback to null, so a repeated callback reports nothing.
     */
    private class BannerAdListener2 implements TTAdNative.NativeExpressAdListener {
        WeakReference<Activity> activityRef;
        public BannerAdListener2(WeakReference<Activity> activity){
            activityRef = activity;
        }
        @Override
        public void onError(int i, String s) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] onError .  code:" + i + ",msg:" + s);
            }
            if (null != adnCallback) {
                // The SDK's error code and message are embedded in the text of a -2106 exception
                // as "i:<code>,s:<message>".
                adnCallback.on3rdSdkFail(new MeituAdException(-2106, "i:" + i + ",s:" + s));
            }
            adnCallback = null;

        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] onBannerAdLoad ." + "(null == ttBannerAd):" + (CollectionUtils.isEmpty(list) ? "null" : list.get(0).toString()) + ", mAdnetwork == null:" + (adnCallback == null));
            }
            // If the list is empty or its first element is null, a failure is reported, and the
            // callback is then cleared.
            if (null != adnCallback && !CollectionUtils.isEmpty(list) && null!=list.get(0)) {


                // Only the first list element is used. The report bean is read from the callback
                // before the field is cleared below.
                adnCallback.on3rdSdkSucc(new BannerAdHolder(list.get(0), adnCallback.getReportBean(),activityRef).createBannerAdData());
            } else if (null != adnCallback) {
                adnCallback.on3rdSdkFail(new MeituAdException(-2106, " empty ad list."));
            }
            adnCallback = null;

        }


    }

    /**
     * Info-flow counterpart of BannerAdListener2. It keeps the request's ad kind and activity
     * reference for building the ad data when the SDK answers.
     */
    private class InfoFlowAdListener2 implements TTAdNative.NativeExpressAdListener {

        private int adKind;
        private WeakReference<Activity> activityRef;
        public InfoFlowAdListener2(int adKind, WeakReference<Activity> activity) {
            this.adKind = adKind;
            this.activityRef = activity;
        }

        @Override
        public void onError(int i, String s) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] TtInfoFlowExpressAdListener onError .  code:" + i + ",msg:" + s);
            }
            if (null != adnCallback) {
                adnCallback.on3rdSdkFail(new MeituAdException(-2106, "i:" + i + ",s:" + s));
            }
            // Cleared after the failure report, so a later load response on this instance without
            // a new load finds no callback.
            adnCallback = null;
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {

            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] TtInfoFlowExpressAdListener .(null == ttBannerAd):" + (CollectionUtils.isEmpty(list) ? "null" : list.get(0).toString()) + ", mAdnetwork == null:" + (adnCallback == null));
            }
            // Success, or for an empty list a failure, is delivered only for adKind 6. For any other
            // kind the loaded ad is dropped, and the callback is cleared without a success or a
            // failure.
            if (null != adnCallback && !CollectionUtils.isEmpty(list) && null!=list.get(0)&& adKind == 6) {


                // ToutiaoInfoflowAdAdapter builds the ad data from the first ad, the report bean
                // and the weak activity reference.
                adnCallback.on3rdSdkSucc(new ToutiaoInfoflowAdAdapter(list.get(0), adnCallback.getReportBean(),this.activityRef).buildAdData());
            } else if (null != adnCallback && adKind == 6) {
                adnCallback.on3rdSdkFail(new MeituAdException(-2106, " empty ad list."));
            }
            adnCallback = null;

        }
    }

    /**
     * Handles splash results, reporting through adnCallback and using the container stored by
     * loadSplash.
     */
    private class SplashAdListener2 implements TTAdNative.SplashAdListener {

        @Override
        public void onError(int i, String s) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] onError .  code:" + i + ",msg:" + s);
            }
            if (null != adnCallback) {
                adnCallback.on3rdSdkFail(new MeituAdException(-2106, "i:" + i + ",s:" + s));
            }
            adnCallback = null;
        }

        @Override
        public void onSplashAdLoad(TTSplashAd ttSplashAd) {

            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] onSplashAdLoad ." + "(null == ttSplashAd):" + ((ttSplashAd == null) ? "null" : ttSplashAd.toString()) + ", mAdnetwork == null:" + (adnCallback == null));
            }
            // Only the callback is null-checked; the splash ad is wrapped even if it is null.
            // Unlike onError and onTimeout, success leaves adnCallback set.
            if (null != adnCallback) {
                adnCallback.on3rdSdkSucc(new ToutiaoSplashAdAdapter(ttSplashAd, container, adnCallback.getReportBean()).buildAdData());
            }

        }

        @Override
        public void onTimeout() {
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] onTimeout .");
            }
            if (null != adnCallback) {
                // Reached when the SDK's own wait, set from params.getTimeOut() in loadSplash,
                // runs out; it is reported as -2106 and the callback is cleared.
                adnCallback.on3rdSdkFail(new MeituAdException(-2106, " timeout"));
            }
            adnCallback = null;
        }
    }
}
