package com.renvozo.openad.ads.reward.module.videocache.library.extend.proxy;

import android.content.Context;

import com.renvozo.openad.ads.reward.module.videocache.library.ProxyController;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.DispatchListener;

import playstats.StatsResponse;

/**
 * proxy {@link ProxyController#getProxyUrl(String)}
 */
public interface ProxyPlayer extends PlaybackListener {
    /**
     * 无保存的播放位置
     */
    int NO_POSITION = -1;

    /**
     * 获取response
     */
    StatsResponse buildResponse(int position, boolean error);

    /**
     * 设置分发监听
     */
    void setDispatcher(DispatchListener dispatchListener);

    /**
     * 获取缓存处理后的播放地址
     *
     * @param context     上下文环境
     * @param cacheServer 代理服务
     * @param playRequest 播放请求数据
     * @return 播放地址
     */
    String resolvePlayUrl(Context context, ProxyController cacheServer, PlayRequest playRequest);

    /**
     * 获取最后一次保存的播放位置（如果有任何错误发生）
     */
    int getSavedPosition();
    /**
     * True once a download error has been flagged. DefaultProxyPlayer never clears it afterwards.
     */
    boolean isDownloadError();
}
