package com.renvozo.openad.common.util;

import com.renvozo.openad.ads.reward.model.RewardAdModel;
import com.renvozo.openad.ads.reward.model.StringLists;
import com.renvozo.openad.ads.thirdsdk.bean.BaseAdResponseBean;
import com.renvozo.openad.data.analyze.NativeReportListener;
import com.renvozo.openad.data.bean.material.MTApp;
import com.renvozo.openad.data.bean.material.MTImage;
import com.renvozo.openad.data.bean.material.MTSdkBean;
import com.renvozo.openad.data.bean.material.MTVideo;
import com.renvozo.openad.data.bean.material.Priority;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass.SdkBidResponse;
import com.renvozo.openad.data.core.BaseAdData;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass.SdkBidResponse.Impression;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta;

import java.util.ArrayList;
import java.util.List;

public class ConvertUtils {

    /** A modifiable copy of a (protobuf, unmodifiable) list; null stays null. */
    public static ArrayList<String> convertUnmodifiableLazyList2ArrayList(List<String> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    /**
     * The wrapper's own model of a bid: the material of its impression, its report urls and the ad
     * networks to ask (priority list). Null when the bid holds no impression.
     */
    public static BaseAdResponseBean convert2BaseAdModel(SdkBidResponse bid) {
        if (bid == null || !bid.hasImpression()) {
            return null;
        }
        Impression impression = bid.getImpression();
        MaterialMeta creative = impression.getCreative();

        List<MTImage> multiImages = new ArrayList<>();
        for (MaterialMeta.Image image : creative.getImageListList()) {
            multiImages.add(toImage(image));
        }
        MTSdkBean mtSdkBean = null;
        if (impression.hasSdkConfig()) {
            Impression.SdkConfig config = impression.getSdkConfig();
            List<Priority> priorities = new ArrayList<>();
            for (Impression.SdkPriority priority : config.getPriorityList()) {
                priorities.add(new Priority(priority.getName(), priority.getAssocPositionId(), priority.getIsSerial()));
            }
            mtSdkBean = new MTSdkBean(priorities, config.getMaxBandWidth(), config.getTimeout());
        }
        MaterialMeta.Monitor monitor = creative.getMonitor();
        return new BaseAdResponseBean(bid.getRequestId(), bid.getStatusCode(), bid.getExpTime(),
                impression.getAdId(), impression.getAdType(), impression.getRenderType(), impression.getAdKind(),
                creative.hasApp() ? MTApp.convert2MtApp(creative.getApp()) : null,
                impression.getAdTargetValue(),
                creative.getVideo().getUrl(), creative.getLogo(), creative.getTitle(), creative.getDescription(),
                creative.getSource(), creative.getButtonText(), creative.getPhoneNum(),
                creative.hasIcon() ? toImage(creative.getIcon()) : null,
                creative.hasImage() ? toImage(creative.getImage()) : null,
                multiImages,
                creative.hasVideo() ? MTVideo.convert2MTVideo(creative.getVideo()) : null,
                creative.getLandingUrl(), creative.getDeeplinkUrl(),
                monitor.hasNative() ? toStringLists(monitor.getNative()) : null,
                monitor.hasThird() ? toStringLists(monitor.getThird()) : null,
                impression.getTemplateType(), impression.getAdSlotOrientationValue(), mtSdkBean);
    }

    /**
     * The reward screen's model of an own (self-rendered) reward ad: video, cover (the big image),
     * banner texts and icon, the click action (target mode), the app and a serialisable report
     * listener (native and third-party report urls) for the ad's events.
     */
    public static RewardAdModel convert2ArRewardModel(BaseAdData adData) {
        MTImage cover = adData.getSingleImg();
        MTImage icon = adData.getIcon();
        NativeReportListener listener = new NativeReportListener(toStringLists(adData.getNativeTrackingUrl()),
                toStringLists(adData.getThirdTrackingUrl()), adData.getAdId(), adData.getAdJoinId());
        return new RewardAdModel(adData.getVideoUrl(), cover != null ? cover.getUrl() : null, adData.getTargetMode(),
                adData.getLandingUrl(), adData.getDeepLinkUrl(), listener, adData.getMtApp(), adData.getButtonText(),
                icon != null ? icon.getUrl() : null, adData.getTitle(), adData.getDescription());
    }

    private static MTImage toImage(MaterialMeta.Image image) {
        return MTImage.newBuilder().url(image.getUrl()).size(image.getSize())
                .width(image.getWidth()).height(image.getHeight()).build();
    }

    /**
     * The report urls by event, in the order NativeReportListener reads them: 1 ad pre (fill),
     * 2 click, 3 deeplink open, 4 download complete, 5 download fail, 6 download pause, 7 download
     * resume, 8 download start, 9 install begin, 10 install complete, 11 load 3rd sdk, 12 play
     * complete, 13 play pause, 14 play resume, 15 play start, 16 render exposure (show),
     * 17 visible exposure (view).
     */
    private static StringLists toStringLists(MaterialMeta.TrackUrl trackUrl) {
        return new StringLists(trackUrl.getFillUrlList(), trackUrl.getClickUrlList(),
                trackUrl.getDeeplinkOpenUrlList(), trackUrl.getDownloadSuccUrlList(),
                trackUrl.getDownloadFailedUrlList(), trackUrl.getDownloadPauseUrlList(),
                trackUrl.getDownloadContinueUrlList(), trackUrl.getDownloadBeginUrlList(),
                trackUrl.getInstallBeginUrlList(), trackUrl.getInstallSuccUrlList(),
                trackUrl.getLoad3RdsdkUrlList(), trackUrl.getVideoOverUrlList(),
                trackUrl.getVideoPauseUrlList(), trackUrl.getVideoContinueUrlList(),
                trackUrl.getVideoBeginUrlList(), trackUrl.getShowUrlList(), trackUrl.getViewUrlList());
    }
}
