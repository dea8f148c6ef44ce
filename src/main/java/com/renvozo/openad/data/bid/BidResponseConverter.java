/*
 * Turns one server bid response into a native ad object and hands it to whichever listener type
 * requested it. loadAd wraps the response in a CustomAdDataImpl, then copies title, text, app
 * info, images or video, and click behaviour into an MtUnionNativeAd builder. It then attaches two
 * bridges that route exposure, click, download, install, deep-link and destroy events back to that
 * same CustomAdDataImpl. notifyListener finally wraps the built ad in the data class that matches
 * the listener's type and calls its success callback. Material type is assigned several times in a
 * fixed order, so the last matching step decides it.
 */
package com.renvozo.openad.data.bid;

import android.text.TextUtils;
import android.view.View;

import com.renvozo.openad.ads.banner.BannerAdDataImpl;
import com.renvozo.openad.ads.infoflow.InfoflowAdDataImpl;
import com.renvozo.openad.ads.interstitial.InterstitialAdDataImpl;
import com.renvozo.openad.ads.reward.RewardVideoAdDataImpl;
import com.renvozo.openad.ads.splash.SplashAdDataImpl;
import com.renvozo.openad.data.annotation.MtUnionInteractionType;
import com.renvozo.openad.data.annotation.MtUnionMaterialType;
import com.renvozo.openad.data.bean.MtUnionNativeAd;
import com.renvozo.openad.data.bean.material.MTApp;
import com.renvozo.openad.data.bean.material.MTImage;
import com.renvozo.openad.data.bean.material.MTMedia;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass;
import com.renvozo.openad.data.callback.BannerAdListener;
import com.renvozo.openad.data.callback.InfoFlowAdListener;
import com.renvozo.openad.data.callback.InteractionAdListener;
import com.renvozo.openad.data.callback.RewardVideoAdListener;
import com.renvozo.openad.data.callback.SplashAdListener;
import com.renvozo.openad.data.core.custom.CustomAdDataImpl;

import com.renvozo.openad.data.callback.AdLoadListener;

import java.util.ArrayList;
import java.util.List;

public class BidResponseConverter {
    /**
     * Pattern codes compared with the response's ad pattern type near the end of loadAd; each one
     * forces a single material type.
     */
    private static final String PATTERN_VIDEO = "70";
    private static final String PATTERN_SINGLE_IMG = "44";
    private static final String PATTERN_THREE_IMG = "39";
    private static final String PATTERN_SMALL_IMG = "43";

    /**
     * Fixed at construction; each loadAd call builds a new CustomAdDataImpl from it.
     */
    private final SdkBidResponseOuterClass.SdkBidResponse bidResponse;

    public BidResponseConverter(SdkBidResponseOuterClass.SdkBidResponse bidResponse) {
        this.bidResponse = bidResponse;
    }

    /**
     * Runs synchronously and ends in at most one listener callback. If the listener matches no
     * known type, nothing is called.
     */
    public void loadAd(AdLoadListener adLoadListener) {
        final CustomAdDataImpl customAd = new CustomAdDataImpl(bidResponse);
        MtUnionNativeAd.MtUnionNativeAdBuilder builder = MtUnionNativeAd.MtUnionNativeAdBuilder.aMtUnionNativeAd()
                .withSourceType("meitu")
                .withTitle(customAd.getTitle())
                .withDescription(customAd.getDescription())
                .withActionDescription(customAd.getButtonText());

        // app data
        MTApp mtApp = customAd.getMtApp();
        // App details are attached only when a download URL is present; an app with an empty URL
        // is dropped entirely.
        if (mtApp != null && !TextUtils.isEmpty(mtApp.getDownloadUrl())) {
            // Version is sent as text only when positive: version 12 becomes "12", while 0 or a
            // negative value becomes "".
            MtUnionNativeAd.App app = new MtUnionNativeAd.App(
                    mtApp.getAppName(),
                    -1L,
                    "", "", true,
                    mtApp.getDownloadUrl(),
                    mtApp.getAppVersion() > 0 ? String.valueOf(mtApp.getAppVersion()) : "",
                    mtApp.getAppPackage());
            builder.withApp(app);
        }

        // 1. video
        MTMedia video = customAd.getVideo();
        // Material type is set step by step, each later step overwriting the earlier one. With a
        // video and a non-empty single image, and no matching pattern code, the result is
        // SINGLE_IMG, though the video URL stays set.
        if (video != null) {
            builder.withMaterialType(MtUnionMaterialType.VIDEO);
            builder.withVideoUrl(video.getUrl());
            builder.withVideoWidth(video.getWidth()).
                    withVideoHeight(video.getHeight());
        }
        // 2. single img
        MTMedia singleImg = customAd.getSingleImg();
        if (singleImg != null) {
            String singleImgUrl = singleImg.getUrl();
            // An image object with an empty URL adds nothing and leaves the material type as the
            // video step left it.
            if (!TextUtils.isEmpty(singleImgUrl)) {
                builder.withSinglePicUrl(singleImgUrl)
                        .withSinglePicWidth(singleImg.getWidth())
                        .withSinglePicHeight(singleImg.getHeight());
                builder.withMaterialType(MtUnionMaterialType.SINGLE_IMG);
            }
        }
        // 3. multi img
        List<MTImage> multiImg = customAd.getMultiImg();
        // Every image URL is added as returned, without an emptiness check; a non-empty list
        // always sets THREE_IMG, whatever its size.
        if (multiImg != null && multiImg.size() > 0) {
            List<String> multiImgUrl = new ArrayList<>();
            for (MTImage mtImage : multiImg) {
                String mtImageUrl = mtImage.getUrl();
                multiImgUrl.add(mtImageUrl);
            }
            builder.withMultiPicUrls(multiImgUrl);
            builder.withMaterialType(MtUnionMaterialType.THREE_IMG);
        }


        // Modes 1 to 4 select the interaction type and the URLs it needs; any other value sets
        // none of these. Mode 2 sets no URL here, and a download URL exists only if the app block
        // above was attached.
        int clickMode = customAd.getTargetMode();
        if (clickMode == 1) {//跳落地页
            builder.withInteractionType(MtUnionInteractionType.H5);
            builder.withLandingUrl(customAd.getLandingUrl());
        } else if (clickMode == 2) {//下载
            builder.withInteractionType(MtUnionInteractionType.DOWNLOAD);
        } else if (clickMode == 3) {//先短连接跳转 失败后 再跳落地页
            builder.withInteractionType(MtUnionInteractionType.DEEP_LINK_THEN_H5);
            builder.withDeepLinkUrl(customAd.getDeepLinkUrl());
            builder.withLandingUrl(customAd.getLandingUrl());
        } else if (clickMode == 4) {//先短连接跳转 失败后 再下载
            builder.withInteractionType(MtUnionInteractionType.DEEP_LINK_THEN_DOWNLOAD);
            builder.withDeepLinkUrl(customAd.getDeepLinkUrl());
        }

        // Runs last, so a matching pattern code overrides every material type chosen above. For
        // example, pattern "43" yields SMALL_IMG even when a video was found. An unmatched or null
        // pattern leaves the earlier choice.
        String adPatternType = customAd.getAdPatternType();
        if (PATTERN_SINGLE_IMG.equals(adPatternType)) {
            builder.withMaterialType(MtUnionMaterialType.SINGLE_IMG);
        } else if (PATTERN_SMALL_IMG.equals(adPatternType)) {
            builder.withMaterialType(MtUnionMaterialType.SMALL_IMG);
        } else if (PATTERN_THREE_IMG.equals(adPatternType)) {
            builder.withMaterialType(MtUnionMaterialType.THREE_IMG);
        } else if (PATTERN_VIDEO.equals(adPatternType)) {
            builder.withMaterialType(MtUnionMaterialType.VIDEO);
        }

        // Each callback forwards one lifecycle event of the shown ad to the CustomAdDataImpl made
        // at the start of loadAd, so reporting goes through the same object that parsed the
        // response.
        builder.withUploadBridge(new MtUnionNativeAd.UploadBridge() {
            @Override
            public void notifyExposure(View view) {
                if (customAd != null) {
                    customAd.notifyExposured(view);
                }
            }

            @Override
            public void notifyClicked() {
                if (customAd != null) {
                    customAd.notifyClicked();
                }
            }

            @Override
            public void notifyDownloadBegin() {
                if (customAd != null) {
                    customAd.notifyDownloadStarted();
                }
            }

            @Override
            public void notifyDownloadSuccess() {
                if (customAd != null) {
                    customAd.notifyDownloadCompleted();
                }
            }

            @Override
            public void notifyInstallBegin() {
                if (customAd != null) {
                    customAd.notifyInstallBegin();
                }
            }

            @Override
            public void notifyInstallSuccess() {
                if (customAd != null) {
                    customAd.notifyInstallCompleted();
                }
            }

            @Override
            public void notifyDeepLinkOpened(boolean isSuccess) {
                if (customAd != null) {
                    customAd.notifyDeeplinkOpened(isSuccess, 0);
                }
            }
        });

        // Destroying the native ad recycles the underlying CustomAdDataImpl; use of that object
        // after destroy depends on its own code.
        builder.withBridge(new MtUnionNativeAd.InteractionBridge() {
            @Override
            public void destroy() {
                if (customAd != null) {
                    customAd.recycle();
                }
            }
        });

        // The ad is built only after all fields and both bridges are set, so the listener receives
        // a complete object.
        notifyListener(builder.build(), adLoadListener);
    }

    /**
     * Checks listener types in a fixed order, and only the first match is called. A listener
     * implementing both InfoFlowAdListener and BannerAdListener receives only the info-flow
     * result. Splash, reward-video and interstitial data are created empty and then given the ad
     * through a setter.
     */
    private void notifyListener(MtUnionNativeAd mtUnionNativeAd, AdLoadListener adLoadListener) {
        if (adLoadListener instanceof InfoFlowAdListener) {
            ((InfoFlowAdListener) adLoadListener).onSuccess(new InfoflowAdDataImpl(mtUnionNativeAd));
        } else if (adLoadListener instanceof BannerAdListener) {
            ((BannerAdListener) adLoadListener).onSuccess(new BannerAdDataImpl(mtUnionNativeAd));
        } else if (adLoadListener instanceof SplashAdListener) {
            SplashAdDataImpl splashAdData = new SplashAdDataImpl();
            splashAdData.setMtUnionNativeAd(mtUnionNativeAd);
            ((SplashAdListener) adLoadListener).onSuccess(splashAdData);
        } else if (adLoadListener instanceof RewardVideoAdListener) {
            RewardVideoAdDataImpl rewardVideoAdData = new RewardVideoAdDataImpl(true);
            rewardVideoAdData.setMtUnionNativeAd(mtUnionNativeAd);
            ((RewardVideoAdListener) adLoadListener).onAdLoad(rewardVideoAdData);
        } else if (adLoadListener instanceof InteractionAdListener) {
            InterstitialAdDataImpl interstitialAdData = new InterstitialAdDataImpl(true);
            interstitialAdData.setMtUnionNativeAd(mtUnionNativeAd);
            ((InteractionAdListener) adLoadListener).onAdLoad(interstitialAdData);
        }
    }
}
