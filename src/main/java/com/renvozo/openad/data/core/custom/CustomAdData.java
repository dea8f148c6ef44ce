/*
 * Contract for an ad the host app displays itself and then reports on: clicks, deeplink results,
 * download and install steps, visible exposure and video playback with elapsed milliseconds.
 * Getters expose the ad's material, and recycle releases what the ad holds between events.
 */
package com.renvozo.openad.data.core.custom;

import android.view.View;

import com.renvozo.openad.data.bean.material.MTApp;
import com.renvozo.openad.data.bean.material.MTVideo;
import com.renvozo.openad.data.callback.IAdData;

public interface CustomAdData extends IAdData {

    /**
     * 通知点击事件
     */
    void notifyClicked();

    /**
     * 通知 Deeplink 打开事件
     *
     * @param success,要跳转到的 Deeplink 能否正常打开
     */
    void notifyDeeplinkOpened(boolean success, int retCode);

    /**
     * 通知下载完成事件
     */
    void notifyDownloadCompleted();

    /**
     * 通知下载失败事件
     */
    void notifyDownloadFailed();

    /**
     * 通知下载暂停事件
     */
    void notifyDownloadPaused();

    /**
     * 通知恢复下载事件
     */
    void notifyDownloadResumed();

    /**
     * 通知开始下载事件
     */
    void notifyDownloadStarted();

    /**
     * 通知可视范围曝光事件（可视曝光）
     */
    void notifyExposured(View view);

    /**
     * 通知安装开始事件
     */
    void notifyInstallBegin();

    /**
     * 通知安装完成事件
     */
    void notifyInstallCompleted();

    /**
     * 通知播放完毕事件
     */
    void notifyPlayCompleted(long playDurationInMilliseconds);

    /**
     * 通知播放暂停事件
     */
    void notifyPlayPaused(long playDurationInMilliseconds);

    /**
     * 通知播放恢复事件
     */
    void notifyPlayResumed(long playDurationInMilliseconds);

    /**
     * 通知播放开始事件
     */
    void notifyPlayStarted();

    /**
     * 回收资源
     */
    void recycle();

    // Getters

    MTApp getApp();

    /**
     * The getters below give the material the host needs to draw and act on the ad: app, video,
     * deeplink, landing page and phone number.
     */
    MTVideo getVideo();

    String getDeeplinkUrl();

    String getLandingUrl();

    String getPhoneNumber();

}
