/*
 * Callbacks for the stages of an ad's life, from fill and rendering through clicks, downloads,
 * installs and video playback. Each carries a preInfo string.
 */
package com.renvozo.openad.data.analyze;

/**
 * Implementations get the progress value on pause, resume and completion; TrackUrlReporter sends
 * it as the playing time.
 */
public interface OnMonitEventListener {

    //广告数据预拉取
    void onAdPre(String preInfo);

    //加载第三方sdk
    void onLoad3rdSdk(int code, String msg, String preInfo);

    //渲染完成
    void onRenderExposured(String preInfo);

    //渲染可见
    void onVisibleExposured(String preInfo);

    //用户点击
    void onClicked(String preInfo);

    //落地页开启
    void onDeeplinkOpened(String preInfo, boolean isSucceed, int code);

    //下载开始
    void onDownloadStarted(String preInfo);

    //下载暂停
    void onDownloadPaused(String preInfo);

    //下载继续
    void onDownloadResumed(String preInfo);

    //下载完成
    void onDownloadCompleted(String preInfo);

    //下载失败
    void onDownloadFailed(String preInfo);

    //安装开始
    void onInstallBegin(String preInfo);

    //安装完成
    void onInstallCompleted(String preInfo);

    //视频播放开始
    void onPlayStarted(String preInfo);

    //视频播放暂停
    void onPlayPaused(long progress, String preInfo);

    //视频播放恢复
    void onPlayResumed(long progress, String preInfo);

    //视频播放完成
    void onPlayCompleted(long progress, String preInfo);
}
