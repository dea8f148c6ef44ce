/*
 * Pairs one original video URL with a player configuration object and a playback source, so that
 * the proxy URL built for it can be stored on the source through dispatch and read back later. An
 * empty URL leaves the source null, which turns dispatch into a no-op and makes getDataSource
 * return null.
 */
package com.lanlatec.ttmj.util.videocache;

import android.text.TextUtils;

import com.renvozo.chaos.player.CachedMediaPlayer;
import com.renvozo.chaos.player.PlayerSource;
import com.lanlatec.ttmj.StringDecoder;

/**
 * 封装与缓存服务直接相关的对象
 */
public class CacheInstance {
    /**
     * Created together with the instance and final, so getConfig never returns null, even when the
     * source is missing.
     */
    private final CachedMediaPlayer config = new CachedMediaPlayer();
    private PlayerSource dataSource;

    public CacheInstance(final String videoOriginUrl) {
        createDataSource(videoOriginUrl);
    }

    /**
     * 创建片源
     * @param videoUrl 视频地址
     */
    private void createDataSource(final String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        dataSource = new PlayerSource(videoUrl, "");
    }

    /**
     * 获取播放器配置
     * @return 播放器配置
     */
    public CachedMediaPlayer getConfig() {
        return config;
    }

    /**
     * 获取资源源对象
     * @return 当前资源源对象
     */
    public PlayerSource getDataSource() {
        return dataSource;
    }

    /**
     * 分发cachedUrl
     * @param dispatchUrl 地址
     */
    public void dispatch(final String dispatchUrl) {
        // The source is null when the instance was built from an empty URL, and this guard keeps
        // that case harmless.
        if (dataSource != null) {
            dataSource.setCacheUrl(dispatchUrl);
        }
    }

    /**
     * 输出内容以调试
     * @return 文字文本
     */
    @Override
    public String toString() {
        // The debug text joins the config's download-error flag and recorded position, and closes
        // with a brace.
        return StringDecoder.decode(new byte[]{}, new byte[]{})
                + config.hasDownloadError()
                + StringDecoder.decode(new byte[]{}, new byte[]{})
                + config.getRecordedPosition()
                + '}';
    }
}
