/*
 * Carries what a third-party ad request needs: app and position ids, channel secret, creative and
 * container sizes, the container ViewGroup, timeout, ad kind, orientation, render type and video
 * settings. Most values are set through the nested Builder and stay fixed after build(). The
 * normal-link monitor and the PriorityConfig are the exception: they have no Builder setter and
 * are attached later through setters on the built object. The Activity is held behind a
 * WeakReference, so these params do not keep it alive, and getActivity() returns null once it has
 * been collected.
 */
package com.renvozo.openad.ads.thirdsdk.bean;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.adn.AdSize;
import com.renvozo.openad.data.bean.adn.ImageSize;

import java.lang.ref.WeakReference;

/**
 * 第三方 请求需要的基本参数
 */
public class AdRequestParams {
    //mtapp appid
    private String appid;
    //mtapp posid
    private String adPosId;
    //渠道密钥
    private String channelSeckret;

    private ImageSize imageSize;        //素材大小

    private ViewGroup viewGroup;        //广告容器

    /**
     * Copied from the Builder as given, 0 when setTimeOut was never called.
     */
    private int timeOut;

    private AdSize adSize;              //广告尺寸
    private String actionUrl;

    /**
     * Always a non-null WeakReference after construction, even when the Builder had no Activity;
     * only its referent can be null.
     */
    private WeakReference<Activity> activity;
    /**
     * Stays null until setPriorityConfig is called on the built object.
     */
    private PriorityConfig priorityConfig;

    /**
     * Holds a BaseAdResponseBean.AdKind code; 0 (AKUnknow) when the Builder never set it, and
     * nothing checks that the value is one of the codes.
     */
    @BaseAdResponseBean.AdKind
    private int adKind;

    @MtAdSlot.MTOrientation
    private int orientation;

    /**
     * The default 0 (RTUnknow) and SelfRender (1) both make isTemplate() false.
     */
    @BaseAdResponseBean.RenderType
    private int renderType;

    /**
     * Null until setNormalLinkMonitor is called.
     */
    private OnMonitEventListener normalLinkMonitor;

    private MtAdSlot.Video video;

    /**
     * Private, so instances come only from Builder.build(); the strong Activity reference from the
     * Builder is turned into a weak one here.
     */
    private AdRequestParams(String appid, String adPosId, String channelSeckret, ImageSize imageSize,
            AdSize adSize, Activity activity, ViewGroup viewGroup,
            int timeOut,
            String actionUrl, @BaseAdResponseBean.AdKind int adKind,
            @MtAdSlot.MTOrientation int orientation,
            @BaseAdResponseBean.RenderType int renderType, MtAdSlot.Video video) {
        this.appid = appid;
        this.adPosId = adPosId;
        this.channelSeckret = channelSeckret;
        this.imageSize = imageSize;
        this.adSize = adSize;
        // A null activity still produces a WeakReference, whose get() then returns null.
        this.activity = new WeakReference<>(activity);
        this.viewGroup = viewGroup;
        this.timeOut = timeOut;
        this.actionUrl = actionUrl;
        this.adKind = adKind;
        this.orientation = orientation;
        this.renderType = renderType;
        this.video = video;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getActionUrl() {
        return actionUrl;
    }

    /**
     * Returns null when no Activity was set or when it has already been garbage collected.
     */
    public Activity getActivity() {
        if (activity != null && activity.get() != null) {
            return activity.get();
        }
        return null;
    }

    public int getAdKind() {
        return adKind;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public String getAppid() {
        return appid;
    }

    public String getChannelSeckret() {
        return channelSeckret;
    }

    /**
     * 与 getAdSize() 相同
     */
    public AdSize getExpressViewAcceptedSize() {
        return adSize;
    }

    /**
     * 与 getImageSize() 相同
     */
    public ImageSize getImageAcceptedSize() {
        return imageSize;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    public OnMonitEventListener getNormalLinkMonitor() {
        return normalLinkMonitor;
    }

    public int getOrientation() {
        return orientation;
    }

    public PriorityConfig getPriorityConfig() {
        return priorityConfig;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public MtAdSlot.Video getVideo() {
        return video;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    /**
     * 把弱引用activity对象暴露出来
     */
    public WeakReference<Activity> getWeakActivity() {
        // Returns the very WeakReference held here, so callers share it with this object.
        return activity != null ? activity : null;
    }

    /**
     * Example: renderType 2 gives true; 1, or an unset 0, gives false.
     */
    public boolean isTemplate() {
        return renderType == BaseAdResponseBean.RenderType.TemplateRender;
    }

    /**
     * Can be called at any time after build() and replaces any earlier listener.
     */
    public void setNormalLinkMonitor(
            OnMonitEventListener normalLinkMonitor) {
        this.normalLinkMonitor = normalLinkMonitor;
    }

    public void setPriorityConfig(PriorityConfig priorityConfig) {
        this.priorityConfig = priorityConfig;
    }

    /**
     * Sizes print as {width,height}, or as nothing when null. The ViewGroup and the WeakReference
     * use their default toString. Video and normalLinkMonitor are not printed.
     */
    @Override
    public String toString() {
        return "AdRequestParams{" +
                "app_id='" + appid + '\'' +
                ", adPosId='" + adPosId + '\'' +
                ", sec='" + channelSeckret + '\'' +
                ", imageSize=" + (imageSize != null ?
                ("{" + imageSize
                        .getWidth() + "," + imageSize.getHeight() + "}") :
                "") +
                ", viewGroup=" + viewGroup +
                ", timeOut=" + timeOut +
                ", adSize=" + (adSize != null ?
                ("{" + adSize.getWidth() + "," + adSize.getHeight() + "}") :
                "") +
                ", actionUrl='" + actionUrl + '\'' +
                ", activity=" + activity +
                ", priorityConfig=" + priorityConfig +
                ", adKind=" + adKind +
                ", orientation=" + orientation +
                ", renderType=" + renderType +
                '}';
    }

    /**
     * Mutable collector of request values; every setter returns the same Builder so calls can be
     * chained.
     */
    public static class Builder {

        private String appid;
        private String adPosId;
        private String channelSeckret;
        private ImageSize imageSize;        //素材大小

        private ViewGroup viewGroup;        //广告容器

        private int timeOut;

        private AdSize adSize;              //广告尺寸
        @BaseAdResponseBean.AdKind
        private int adKind;
        private Activity activity;
        @MtAdSlot.MTOrientation
        private int orientation;
        private String actionUrl;
        @BaseAdResponseBean.RenderType
        private int renderType;

        private MtAdSlot.Video video;

        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        /**
         * The Builder holds this Activity strongly until build() hands it to the constructor,
         * which wraps it weakly.
         */
        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }


        public Builder setViewGroup(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
            return this;
        }

        public Builder setVideo(MtAdSlot.Video video) {
            this.video = video;
            return this;
        }

        public Builder setAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public Builder setImageSize(ImageSize imageSize) {
            this.imageSize = imageSize;
            return this;
        }

        public Builder setAppid(String appid) {
            this.appid = appid;
            return this;
        }

        /**
         * Does no validation: unset strings and objects pass as null and unset ints as 0. Each
         * call creates a new AdRequestParams from the current values.
         */
        public AdRequestParams build() {
            return new AdRequestParams(appid, adPosId, channelSeckret, imageSize, adSize,
                    activity, viewGroup,
                    timeOut, actionUrl, adKind, orientation, renderType, video);
        }

        public Builder setAdKind(@BaseAdResponseBean.AdKind int adKind) {
            this.adKind = adKind;
            return this;
        }


        public Builder setAdPosId(String adPosId) {
            this.adPosId = adPosId;
            return this;
        }

        public Builder setOrientation(@MtAdSlot.MTOrientation int orientation) {
            this.orientation = orientation;
            return this;
        }


        public Builder setChannelSeckret(String channelSeckret) {
            this.channelSeckret = channelSeckret;
            return this;
        }

        public Builder setRenderType(@BaseAdResponseBean.RenderType int renderType) {
            this.renderType = renderType;
            return this;
        }


        public Builder setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
            return this;
        }
    }
}
