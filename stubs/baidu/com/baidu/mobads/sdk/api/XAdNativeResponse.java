/*
 * Stand-in for Baidu Mobads SDK (com.baidu.mobads.sdk.api, not served; an ad service): only the
 * members the app's adapters call. Loads answer through the given listener with a plain view;
 * nothing is earned or reported anywhere.
 */
package com.baidu.mobads.sdk.api;


import android.view.View;

import java.util.Collections;
import java.util.List;

/** A plain ad with no material: registering a view shows it, and a click on a click view is a click. */
public class XAdNativeResponse implements NativeResponse {
    public void setAdDislikeListener(AdDislikeListener listener) {
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews, List<View> creativeViews, final AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(x -> listener.onAdClick());
            }
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(listener::onADExposed);
    }

    @Override public void setAdPrivacyListener(AdDownloadWindowListener listener) { }
    @Override public String getTitle() { return ""; }
    @Override public String getDesc() { return ""; }
    @Override public String getBrandName() { return ""; }
    @Override public String getBaiduLogoUrl() { return ""; }
    @Override public String getAdLogoUrl() { return ""; }
    @Override public String getActButtonString() { return ""; }
    @Override public String getVideoUrl() { return ""; }
    @Override public String getImageUrl() { return ""; }
    @Override public List<String> getMultiPicUrls() { return Collections.emptyList(); }
    @Override public MaterialType getMaterialType() { return MaterialType.NORMAL; }
    @Override public int getDuration() { return 0; }
    @Override public int getMainPicWidth() { return 0; }
    @Override public int getMainPicHeight() { return 0; }
    @Override public int getAdActionType() { return 1; }
    @Override public int getDownloadStatus() { return -1; }
    @Override public void pauseAppDownload() { }
    @Override public void resumeAppDownload() { }
    @Override public long getAppSize() { return 0; }
    @Override public String getAppPermissionLink() { return ""; }
    @Override public String getAppPrivacyLink() { return ""; }
    @Override public String getAppVersion() { return ""; }
    @Override public String getAppPackage() { return ""; }
    @Override public String getECPMLevel() { return ""; }
    @Override public void biddingSuccess(String price) { }
    @Override public void biddingFail(String reason) { }
}
