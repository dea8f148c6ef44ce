/*
 * Holds one parsed ad response: request and ad ids, status, expiry, render type, ad kind, creative
 * content such as texts, images, video and app info, target links, template type, slot orientation
 * and an optional third-party SDK bean. Every value arrives through one constructor and there are
 * no setters. The constructor also rewrites the slot orientation to one of two values. It keeps
 * the two normal-link lists only inside a NativeReportListener built together with the ad id and
 * request id. hasPriorityList tells callers whether the SDK bean carries a non-empty priority
 * list.
 */
package com.renvozo.openad.ads.thirdsdk.bean;

import com.renvozo.openad.ads.reward.model.StringLists;
import com.renvozo.openad.common.util.CollectionUtils;
import com.renvozo.openad.data.analyze.NativeReportListener;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.material.MTApp;
import com.renvozo.openad.data.bean.material.MTImage;
import com.renvozo.openad.data.bean.material.MTSdkBean;
import com.renvozo.openad.data.bean.material.MTVideo;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class BaseAdResponseBean implements Serializable {


    // 广告目标类型 1 落地页 2 下载
    public static final int AD_TARGET_LAND = 1;
    public static final int AD_TARGET_DOWNLOAD = 2;
    public static final int AD_TARGET_DEEPLINK_LAND = 3;
    public static final int AD_TARGET_DEEPLINK_DOWNLOAD = 4;

    /**
     * Runtime-retained marker annotation for int fields and parameters; its members are plain int
     * codes with gaps (no 2, 5, 7, 8 or 9), and nothing enforces that an annotated int is one of
     * them.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface AdKind {
        int AKUnknow = 0;
        int Splash = 1;
        int Banner = 3;
        int Interstitial = 4;
        int InfoFlow = 6;
        int PatchAd = 10;
        int RewardVideo = 11;
        int drawVideo = 12;
    }

    /**
     * Same pattern as AdKind, for render modes; AdRequestParams.isTemplate compares against
     * TemplateRender.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface RenderType {
        int RTUnknow = 0;
        int SelfRender = 1;
        int TemplateRender = 2;
    }

    /**
     * The constructor maps any incoming slot orientation onto one of these two values.
     */
    public static final int ORIENTATION_LANDSCAPE = 1;//横屏
    public static final int ORIENTATION_PORTRAIT = 2;//竖屏


    private String requestId;
    private int statusCode;
    private long expTime;
    private String adId;
    private String adType;

    @RenderType
    private int renderType;
    @AdKind
    private int adKind;
    private MTApp app;

    /**
     * Stored as given and not checked against the AD_TARGET_* constants.
     */
    private int targetMode;
    private String videoUrl;
    private String logo;
    private String title;
    private String description;
    private String source;
    private String buttonText;
    private String phoneNum;
    private MTImage iconImage;
    private MTImage singleImage;
    /**
     * Stored by reference as passed in, and may be null.
     */
    private List<MTImage> multiImages;
    private MTVideo mtVideo;
    private String landingUrl;
    private String deeplinkUrl;
    private String templateType;
    @MtAdSlot.MTOrientation
    private int adSlotOrientation; // ad_slot_orientation 屏幕宽高类型 1 横屏 2竖屏

    private NativeReportListener normalLinkMonitor; //普通链接上报
    private MTSdkBean mtSdkBean;

    /**
     * Takes every field in one call. p_normal_link and s_normal_link are not kept as fields; they
     * only feed the NativeReportListener.
     */
    public BaseAdResponseBean(String requestId, int status_code, long exp_time, String adId,
            String adType, @RenderType int renderType, @AdKind int adKind,
            MTApp mApp, int targetMode,
            String videoUrl, String logo, String title, String description, String source,
            String buttontext, String phoneNum, MTImage iconImage,
            MTImage singleImage, List<MTImage> multiImages,
            MTVideo mtVideo, String landingUrl, String deeplinkUrl, StringLists p_normal_link,
            StringLists s_normal_link, String template_type, int ad_slot_orientation,
            MTSdkBean mtSdkBean) {
        this.requestId = requestId;
        this.statusCode = status_code;
        this.expTime = exp_time;
        this.adId = adId;
        this.adType = adType;
        this.renderType = renderType;
        this.adKind = adKind;
        this.app = mApp;
        this.targetMode = targetMode;
        this.videoUrl = videoUrl;
        this.logo = logo;
        this.title = title;
        this.description = description;
        this.source = source;
        this.buttonText = buttontext;
        this.phoneNum = phoneNum;
        this.iconImage = iconImage;
        this.singleImage = singleImage;
        this.multiImages = multiImages;
        this.mtVideo = mtVideo;
        this.landingUrl = landingUrl;
        this.deeplinkUrl = deeplinkUrl;
        this.templateType = template_type;
        // Anything other than 1 becomes portrait: 1 stays 1, while 2, 0 or -5 all become 2, so the
        // field only ever holds 1 or 2.
        this.adSlotOrientation =
                ad_slot_orientation == ORIENTATION_LANDSCAPE ? ORIENTATION_LANDSCAPE
                        : ORIENTATION_PORTRAIT;
        // Created on every construction, even when the link lists are null, so
        // getNormalLinkMonitor() does not return null. It pairs the lists with this bean's adId
        // and requestId.
        normalLinkMonitor = new NativeReportListener(p_normal_link, s_normal_link, adId, requestId);
        this.mtSdkBean = mtSdkBean;
    }

    public MTSdkBean getMtSdkBean() {
        return mtSdkBean;
    }

    @MtAdSlot.MTOrientation
    public int getAdSlotOrientation() {
        return adSlotOrientation;
    }

    /**
     * Checks mtSdkBean for null first, so getPriorityList() is never called on null. The result is
     * true only when there is a bean and CollectionUtils.isEmpty reports its priority list as not
     * empty.
     */
    public boolean hasPriorityList() {
        return mtSdkBean != null && !CollectionUtils.isEmpty(mtSdkBean.getPriorityList());
    }

    public int getTargetMode() {
        return targetMode;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public MTApp getApp() {
        return app;
    }

    public String getLogo() {
        return logo;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public NativeReportListener getNormalLinkMonitor() {
        return normalLinkMonitor;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getExpTime() {
        return expTime;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdType() {
        return adType;
    }

    @RenderType
    public int getRenderType() {
        return renderType;
    }

    public int getAdKind() {
        return adKind;
    }

    /**
     * Returns the same MTApp field as getApp().
     */
    public MTApp getAppInfo() {
        return app;
    }


    public String getSource() {
        return source;
    }

    /**
     * Prints every field, including the report listener and the SDK bean through their own
     * toString; the app is labelled mApp and the orientation ad_slot_orientation.
     */
    @Override
    public String toString() {
        return "BaseAdResponseBean{" +
                "requestId='" + requestId + '\'' +
                ", statusCode=" + statusCode +
                ", expTime=" + expTime +
                ", adId='" + adId + '\'' +
                ", adType='" + adType + '\'' +
                ", renderType=" + renderType +
                ", adKind=" + adKind +
                ", mApp=" + app +
                ", targetMode=" + targetMode +
                ", videoUrl='" + videoUrl + '\'' +
                ", logo='" + logo + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", source='" + source + '\'' +
                ", buttontext='" + buttonText + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", iconImage=" + iconImage +
                ", singleImage=" + singleImage +
                ", multiImages=" + multiImages +
                ", mtVideo=" + mtVideo +
                ", landingUrl='" + landingUrl + '\'' +
                ", deeplinkUrl='" + deeplinkUrl + '\'' +
                ", templateType='" + templateType + '\'' +
                ", ad_slot_orientation=" + adSlotOrientation +
                ", normalLinkMonitor=" + normalLinkMonitor +
                ", mtSdkBean=" + mtSdkBean +
                '}';
    }

    /**
     * Returns the same field as getButtonText().
     */
    public String getButtonLabel() {
        return buttonText;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public MTImage getIconImage() {
        return iconImage;
    }

    public MTImage getSingleImage() {
        return singleImage;
    }

    public List<MTImage> getMultiImages() {
        return multiImages;
    }

    public MTVideo getMtVideo() {
        return mtVideo;
    }
}
