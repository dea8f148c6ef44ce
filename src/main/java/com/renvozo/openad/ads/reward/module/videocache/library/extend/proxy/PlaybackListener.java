package com.renvozo.openad.ads.reward.module.videocache.library.extend.proxy;

/**
 * 播放器设置监听
 */

public interface PlaybackListener {
    /**
     * 首帧回调
     *
     * @param vdecType 解码类型
     */
    void onFirstFrame(int vdecType);

    /**
     * 重新开始
     */
    void onRestart(long time);

    /**
     * 播放进度改变事件
     *
     * @param mediaPosition 媒体位置
     * @param playPosition  播放时长（累计）
     */
    void onPositionChanged(long mediaPosition,long playPosition);

    /**
     * 视频加载开始
     */
    void onBufferingStart(long time);

    /**
     * 播放停止
     */
    void onPlayStopped(long mediaTime,long playTime);

    /**
     * 播放开始
     */
    void onPlayStart();

    /**
     * 视频加载结束
     */
    void onBufferingEnd();

    /**
     * 播放出错
     *
     * @param error 错误数据
     */
    void onError(long playPosition,String error);
}
