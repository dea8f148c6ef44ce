/*
 * Implements CustomAdData on top of the bid response held by BaseAdData. Getters read the
 * impression's creative; MTApp and MTVideo are built on first call and cached, the string getters
 * read the response each time. Each notify method forwards to mLinkMonitor with an empty string
 * argument, and clicks, exposure and play start are dropped off the main thread. notifyExposured
 * reports render exposure at once and schedules one delayed visibility check, which recycle
 * cancels.
 */
package com.renvozo.openad.data.core.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.renvozo.openad.common.util.ContextUtils;
import com.renvozo.openad.common.util.DeviceUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ObjectUtils;
import com.renvozo.openad.common.util.Preconditions;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.common.util.VisibilityCheckUtil;
import com.renvozo.openad.data.SdkContext;
import com.renvozo.openad.data.bean.material.MTApp;
import com.renvozo.openad.data.bean.material.MTVideo;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass;
import com.renvozo.openad.data.core.BaseAdData;

public class CustomAdDataImpl extends BaseAdData implements CustomAdData {

    /**
     * The check runs once when the delay ends; visibility in between is not sampled.
     */
    private static final int VISIBLE_CHECK_DELAY_MS = 1000; // 延时后再做可视曝光检查

    private MTApp app;

    private MTVideo video;

    /**
     * Holds the one pending check so a later notifyExposured or recycle can remove it from the
     * main queue.
     */
    private Runnable visibilityCheckTask;

    public CustomAdDataImpl(SdkBidResponseOuterClass.SdkBidResponse bidResponse) {
        super(bidResponse);
    }

    /**
     * A null view, or an activity that fails isSecureContextForUI, counts as not visible; without
     * an activity the SDK context is used. Otherwise the screen must be on, alpha exactly 1 (0.99
     * fails) and most of the view visible.
     */
    private boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }

        Activity activity = ContextUtils.findActivity(view);
        Context context;
        if (activity == null) {
            context = SdkContext.getInstance().getContext();
        } else {
            if (ContextUtils.isSecureContextForUI(activity)) {
                context = activity.getApplicationContext();
            } else {
                return false;
            }
        }

        if (context == null) {
            return false;
        }

        return DeviceUtils.isScreenOn(context)
                && view.getAlpha() == 1
                && VisibilityCheckUtil.isViewMostVisible(view);
    }

    @Override
    public MTApp getApp() {
        // The local app shadows the field, hence this.app; the cache is never reset, so later
        // calls return the same object.
        if (app == null) {
            SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.App app = mBidResponse.getImpression().getCreative().getApp();
            this.app = MTApp.newBuilder()
                    .osType(app.getOsTypeValue())
                    .downloadUrl(app.getDownloadUrl())
                    .appName(app.getName())
                    .appVersion(ObjectUtils.getAsInteger(app.getVersion()))
                    .appPackage(app.getPackage())
                    .build();
        }
        return this.app;
    }

    @Override
    public String getDeeplinkUrl() {
        return mBidResponse.getImpression().getCreative().getDeeplinkUrl();
    }

    @Override
    public String getLandingUrl() {
        return mBidResponse.getImpression().getCreative().getLandingUrl();
    }

    @Override
    public String getPhoneNumber() {
        return mBidResponse.getImpression().getCreative().getPhoneNum();
    }

    @Override
    public MTVideo getVideo() {
        if (this.video == null) {
            SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.Video video = mBidResponse.getImpression().getCreative().getVideo();
            this.video = MTVideo.newBuilder()
                    .url(video.getUrl())
                    .duration(video.getDuration())
                    .width(video.getWidth())
                    .height(video.getHeight())
                    .size(video.getSize())
                    .build();
        }
        return this.video;
    }

    @Override
    public void notifyClicked() {
        // When assertMainThread returns false the click is not reported at all.
        if (!Preconditions.assertMainThread()) {
            return;
        }
        mLinkMonitor.onClicked("");
    }

    @Override
    public void notifyDeeplinkOpened(boolean success, int retCode) {
        mLinkMonitor.onDeeplinkOpened("", success, retCode);
    }

    @Override
    public void notifyDownloadCompleted() {
        mLinkMonitor.onDownloadCompleted("");
    }

    @Override
    public void notifyDownloadFailed() {
        mLinkMonitor.onDownloadFailed("");
    }

    @Override
    public void notifyDownloadPaused() {
        mLinkMonitor.onDownloadPaused("");
    }

    @Override
    public void notifyDownloadResumed() {
        mLinkMonitor.onDownloadResumed("");
    }

    @Override
    public void notifyDownloadStarted() {
        mLinkMonitor.onDownloadStarted("");
    }

    @Override
    public void notifyExposured(final View view) {
        if (!Preconditions.assertMainThread()) {
            return;
        }

        // Render exposure is reported before, and regardless of, the visibility check.
        mLinkMonitor.onRenderExposured("");

        // Cancelling the earlier check means only the latest view is checked, and a call within
        // the second pushes the check back.
        if (visibilityCheckTask != null) {
            ThreadUtils.removeMainUIRunnable(visibilityCheckTask);
        }

        visibilityCheckTask = new Runnable() {
            @Override
            public void run() {
                if (isViewVisible(view)) {
                    mLinkMonitor.onVisibleExposured("");
                } else {
                    LogUtils.flow(mAdId + ": Visible exposure failure.");
                }
            }
        };
        ThreadUtils.runOnMainUI(visibilityCheckTask, VISIBLE_CHECK_DELAY_MS);
    }

    @Override
    public void notifyInstallBegin() {
        mLinkMonitor.onInstallBegin("");
    }

    @Override
    public void notifyInstallCompleted() {
        mLinkMonitor.onInstallCompleted("");
    }

    @Override
    public void notifyPlayCompleted(long playDurationInMilliseconds) {
        mLinkMonitor.onPlayCompleted(playDurationInMilliseconds, "");
    }

    @Override
    public void notifyPlayPaused(long playDurationInMilliseconds) {
        mLinkMonitor.onPlayPaused(playDurationInMilliseconds, "");
    }

    @Override
    public void notifyPlayResumed(long playDurationInMilliseconds) {
        mLinkMonitor.onPlayResumed(playDurationInMilliseconds, "");
    }

    @Override
    public void notifyPlayStarted() {
        if (!Preconditions.assertMainThread()) {
            return;
        }
        mLinkMonitor.onPlayStarted("");
    }

    @Override
    public void recycle() {
        if (visibilityCheckTask != null) {
            ThreadUtils.removeMainUIRunnable(visibilityCheckTask);
            // Clearing the field makes a second recycle do nothing.
            visibilityCheckTask = null;
        }
    }
}
