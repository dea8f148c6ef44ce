/*
 * Wraps one bid response and presents its impression and creative fields as ad data. Several
 * getters build material beans or strings on first use and cache them in fields. The constructor
 * fixes the join id and ad id from the response, and builds a CompositeMonitorListener from the
 * creative's monitor with those ids. Every other getter reads the stored response. Subclasses such
 * as CustomAdDataImpl, created by AdDataFactory, reach the same response through the protected
 * fields.
 */
package com.renvozo.openad.data.core;

import android.text.TextUtils;

import com.renvozo.openad.common.util.ObjectUtils;
import com.renvozo.openad.data.analyze.CompositeMonitorListener;
import com.renvozo.openad.data.bean.material.MTApp;
import com.renvozo.openad.data.bean.material.MTImage;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass;
import com.renvozo.openad.data.callback.IAdData;

import java.util.ArrayList;
import java.util.List;

/**
 * description:广告数据缓存层
 */
public class BaseAdData implements IAdData {

    /**
     * 客户端缓存的广告数据，
     */
    protected SdkBidResponseOuterClass.SdkBidResponse mBidResponse;
    protected String mAdJoinId;
    protected String mAdId;
    protected CompositeMonitorListener mLinkMonitor;

    /**
     * A null response is replaced by the protobuf default instance, so later getters read empty
     * strings, zeros and default sub-messages instead of failing. The ids and the monitor are
     * taken once here and are never refreshed.
     */
    protected BaseAdData(SdkBidResponseOuterClass.SdkBidResponse bidResponse) {
        if (bidResponse == null) {
            bidResponse = SdkBidResponseOuterClass.SdkBidResponse.getDefaultInstance();
        }
        mBidResponse = bidResponse;
        mAdJoinId = mBidResponse.getRequestId();
        mAdId = mBidResponse.getImpression().getAdId();
        mLinkMonitor = new CompositeMonitorListener(mBidResponse.getImpression().getCreative().getMonitor(), mAdJoinId, mAdId);
    }

    /**
     * 聚合唯一标识,触发事件的时候，需要标记
     */
    public String getAdJoinId() {
        return mAdJoinId;
    }

    /**
     * 广告唯一Id
     */
    public String getAdId() {
        return mAdId;
    }

    /**
     * 广告位方向
     */
    private int adSlotOrientation;

    public int getAdSlotOrientation() {
        // Zero or a negative value means "not loaded yet", so an impression whose orientation
        // value is 0 is read again from the response on every call, always with the same result.
        if (adSlotOrientation <= 0) {
            adSlotOrientation = mBidResponse.getImpression().getAdSlotOrientationValue();
        }

        return adSlotOrientation;
    }

    @Override
    public String getButtonText() {
        return mBidResponse.getImpression().getCreative().getButtonText();
    }

    /** 广告deeplink的url */
    private String mDeepLinkUrl;

    /**
     * 获取广告的 deeplink 地址
     */
    public String getDeepLinkUrl() {
        // Only a non-empty value is cached. When the creative has no deeplink, each call reads the
        // response again and gets the same empty string.
        if (TextUtils.isEmpty(mDeepLinkUrl)) {
            mDeepLinkUrl = mBidResponse.getImpression().getCreative().getDeeplinkUrl();
        }

        return mDeepLinkUrl;
    }

    @Override
    public String getDescription() {
        return mBidResponse.getImpression().getCreative().getDescription();
    }

    private MTImage mIcon;

    @Override
    public MTImage getIcon() {
        // Built once. When the creative has no icon, the protobuf getter returns a default Image,
        // so the result is an MTImage with an empty url and zero sizes rather than null.
        if (mIcon == null) {
            SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.Image image
                    = mBidResponse.getImpression().getCreative().getIcon();
            mIcon = MTImage.newBuilder()
                    .url(image.getUrl())
                    .size(image.getSize())
                    .width(image.getWidth())
                    .height(image.getHeight())
                    .build();
        }
        return mIcon;
    }

    private String mLandingUrl;

    public String getLandingUrl() {
        if (TextUtils.isEmpty(mLandingUrl)) {
            mLandingUrl = mBidResponse.getImpression().getCreative().getLandingUrl();
        }
        return mLandingUrl;
    }

    @Override
    public String getAdPatternType() {
        return mBidResponse.getImpression().getAdType();
    }

    public MTApp getMtApp() {
        SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.App appBean;
        // Repeats the mapping of MTApp.convert2MtApp inline. The protobuf getter never yields a
        // null App, so no null branch is needed here. An empty version gives appVersion 0.
        if (mMtApp == null) {
            appBean = mBidResponse.getImpression().getCreative().getApp();
            mMtApp = MTApp.newBuilder()
                    .osType(appBean.getOsTypeValue())
                    .downloadUrl(appBean.getDownloadUrl())
                    .appName(appBean.getName())
                    .appVersion(TextUtils.isEmpty(appBean.getVersion()) ? 0 : ObjectUtils.getAsInteger(appBean.getVersion()))
                    .appPackage(appBean.getPackage())
                    .build();
        }

        return mMtApp;
    }

    private MTApp mMtApp;

    @Override
    public List<MTImage> getMultiImg() {
        List<SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.Image> bean;
        MTImage.Builder builder;
        SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.Image tempImage;
        // An empty image list leaves mMultiImg null, so the method returns null, not an empty
        // list, and repeats the lookup on every call. A list of three images gives three MTImage
        // entries in the same order.
        if (mMultiImg == null) {
            bean = mBidResponse.getImpression().getCreative().getImageListList();
            if (bean != null && bean.size() > 0) {
                mMultiImg = new ArrayList<>(bean.size());
                for (int i = 0; i < bean.size(); i++) {
                    tempImage = bean.get(i);
                    builder = MTImage.newBuilder();
                    builder.url(tempImage.getUrl());
                    builder.size(tempImage.getSize());
                    builder.width(tempImage.getWidth());
                    builder.height(tempImage.getHeight());
                    mMultiImg.add(builder.build());
                }
            }

        }
        return mMultiImg;
    }

    private List<MTImage> mMultiImg;

    /**
     * Reads the native tracking URL group from the creative's monitor on each call, without
     * caching.
     */
    public SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.TrackUrl getNativeTrackingUrl() {
        return mBidResponse.getImpression().getCreative().getMonitor().getNative();
    }

    @Override
    public MTImage getSingleImg() {
        // Built once. Like the icon, it returns an MTImage even when the creative has no main
        // image, with an empty url and zero sizes.
        if (mBigImg == null) {
            SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.Image tempImage = mBidResponse.getImpression().getCreative().getImage();

            mBigImg = MTImage.newBuilder()
                    .url(tempImage.getUrl())
                    .size(tempImage.getSize())
                    .width(tempImage.getWidth())
                    .height(tempImage.getHeight())
                    .build();
        }
        return mBigImg;
    }

    private MTImage mBigImg;

    @Override
    public String getSource() {
        return mBidResponse.getImpression().getCreative().getSource();
    }

    @Override
    public int getTargetMode() {
        // Returns the raw enum number of the ad target, so values unknown to the enum pass through
        // unchanged.
        return mBidResponse.getImpression().getAdTargetValue();
    }

    private String mTemplateType;

    /**
     * 获取广告的模板类型
     */
    public String getTemplateType() {
        if (TextUtils.isEmpty(mTemplateType)) {
            mTemplateType = mBidResponse.getImpression().getTemplateType();
        }
        return mTemplateType;
    }

    /**
     * Reads the third-party tracking URL group from the creative's monitor, the same message used
     * for the native group.
     */
    public SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.TrackUrl getThirdTrackingUrl() {
        return mBidResponse.getImpression().getCreative().getMonitor().getThird();
    }

    @Override
    public String getTitle() {
        return mBidResponse.getImpression().getCreative().getTitle();
    }

    private String mVideoUrl;

    public String getVideoUrl() {
        // The video url is cached only when non-empty. A creative without a video gives an empty
        // string, read again on each call.
        if (TextUtils.isEmpty(mVideoUrl)) {
            mVideoUrl = mBidResponse.getImpression().getCreative().getVideo().getUrl();
        }

        return mVideoUrl;
    }
}
