package com.renvozo.openad.ads.reward.model;

import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.bean.material.MTApp;

import java.io.Serializable;

/**
 * The wrapper's own reward video ad as its screen shows it (built by
 * ConvertUtils.convert2ArRewardModel, handed to MeituRewardVideoActivity in a Bundle): video,
 * cover, banner texts and icon, what a click does (action type), the app to download and the
 * listener that reports the ad's events.
 */
public class RewardAdModel implements Serializable {
    private final String videoUrl;
    private final String coverUrl;
    private final int actionType;
    private final String landingUrl;
    private final String deepLinkUrl;
    private final OnMonitEventListener adListener;
    private final MTApp adInfo;
    private final String buttonText;
    private final String iconUrl;
    private final String title;
    private final String description;

    /**
     * adListener must be Serializable too (NativeReportListener), since the model travels in a
     * Bundle.
     */
    public RewardAdModel(String videoUrl, String coverUrl, int actionType, String landingUrl, String deepLinkUrl,
                         OnMonitEventListener adListener, MTApp adInfo, String buttonText, String iconUrl,
                         String title, String description) {
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
        this.actionType = actionType;
        this.landingUrl = landingUrl;
        this.deepLinkUrl = deepLinkUrl;
        this.adListener = adListener;
        this.adInfo = adInfo;
        this.buttonText = buttonText;
        this.iconUrl = iconUrl;
        this.title = title;
        this.description = description;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getActionType() {
        return actionType;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public OnMonitEventListener getAdListener() {
        return adListener;
    }

    public MTApp getAdInfo() {
        return adInfo;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "RewardAdModel{videoUrl='" + videoUrl + "', actionType=" + actionType + ", title='" + title + "'}";
    }
}
