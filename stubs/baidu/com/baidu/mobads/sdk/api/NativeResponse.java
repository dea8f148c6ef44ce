/*
 * Stand-in for Baidu Mobads SDK (com.baidu.mobads.sdk.api, not served; an ad service): only the
 * members the app's adapters call. Loads answer through the given listener with a plain view;
 * nothing is earned or reported anywhere.
 */
package com.baidu.mobads.sdk.api;


import android.view.View;

import java.util.List;

public interface NativeResponse {
    void registerViewForInteraction(View view, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);
    void setAdPrivacyListener(AdDownloadWindowListener listener);
    String getTitle();
    String getDesc();
    String getBrandName();
    String getBaiduLogoUrl();
    String getAdLogoUrl();
    String getActButtonString();
    String getVideoUrl();
    String getImageUrl();
    List<String> getMultiPicUrls();
    MaterialType getMaterialType();
    int getDuration();
    int getMainPicWidth();
    int getMainPicHeight();
    int getAdActionType();
    int getDownloadStatus();
    void pauseAppDownload();
    void resumeAppDownload();
    long getAppSize();
    String getAppPermissionLink();
    String getAppPrivacyLink();
    String getAppVersion();
    String getAppPackage();
    String getECPMLevel();
    void biddingSuccess(String price);
    void biddingFail(String reason);

    enum MaterialType { NORMAL, VIDEO, HTML }

    interface AdInteractionListener {
        void onAdClick();
        void onADExposed();
        void onADExposureFailed(int reason);
        void onADStatusChanged();
        void onAdUnionClick();
    }

    interface AdDislikeListener {
        void onDislikeClick();
    }

    interface AdDownloadWindowListener {
        void adDownloadWindowShow();
        void adDownloadWindowClose();
        void onADPermissionShow();
        void onADPermissionClose();
        void onADPrivacyClick();
    }
}
