/*
 * Keeps at most one reward-video player being prepared ahead of playback in a single PreloadEntry,
 * which holds the URL, the player, the ad it was preloaded for and a file-cache flag, and which
 * every caller of the singleton shares. preDownload builds that entry. When both storage
 * permissions are granted, the player plays the path from VideoCacheManager.getPlayerPath2 and a
 * download runs; otherwise it opens the URL directly. A repeated request for the same URL only
 * passes the player's state on to the ad. takePlayer hands the player over and forgets the entry
 * while keeping its cached data, whereas release deletes the cached file and releases the player.
 */
package com.renvozo.openad.ads.reward.module.player.preload;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.openad.ads.reward.RewardVideoAdDataImpl;
import com.renvozo.openad.ads.reward.module.player.widget.SystemVideoPlayer;
import com.renvozo.openad.ads.reward.module.videocache.VideoCacheManager;
import com.renvozo.openad.ads.reward.module.videocache.library.CacheListener;
import com.renvozo.openad.ads.reward.module.videocache.library.CacheMetadata;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.PermissionUtils;
import com.renvozo.openad.data.SdkContext;

/**
 * 奖励广告预下载管理器
 * 保存当前正在准备的视频和已经准备完成的视频
 */
public class RewardPreloader {
    //只存在一个对象，预加载
    private static RewardPreloader instance;
    private final boolean debugEnabled = LogUtils.isEnabled;
    /**
     * The single preload slot, null when nothing is preloaded. Starting a different URL in
     * preDownload or takePlayer releases the old entry first, so only one preloaded player is held
     * at a time.
     */
    private PreloadEntry currentEntry = null;
    public Handler mainHandler;

    private RewardPreloader() {
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Copies the holder's instance into the static field on first use; the holder class is
     * initialized once by the JVM, so every call returns the same object.
     */
    public static RewardPreloader getInstance() {
        if (instance == null){
            instance = InstanceHolder.INSTANCE;
        }
        return instance;
    }

    /**
     * 通知缓存中的广告,缓存中的ad和缓存播放器是一一对应的
     */
    private void notifyCurrentAd(RewardVideoAdDataImpl ad){
        // Both guards make this a no-op when nothing is preloaded or no ad was passed, for example
        // when takePlayer starts a preload with a null ad.
        if (currentEntry == null) {
            return;
        }
        if (ad == null){
            return;
        }
        dispatchAdEvents(ad);
    }

    /**
     * Passes the player's state on to an ad that arrives after preloading began: onVideoPrepared
     * if the player has finished preparing, and onVideoCached if the whole file is cached. Only
     * when at least one of these has not happened yet is the ad handed to the player with
     * setRewardAdData; if both are done, the ad is not attached.
     */
    private void dispatchAdEvents(RewardVideoAdDataImpl ad) {
        if (currentEntry == null) {
            return;
        }
        if (ad == null) {
            return;
        }
        SystemVideoPlayer player = currentEntry.getPlayer();
        boolean videoPrepared = false;
        if (player != null && player.isPrepared()) {
            videoPrepared = true;
            ad.onVideoPrepared();
        }

        boolean videoCached = false;
        if (player.isFileAllCached()){
            videoCached = true;
            ad.onVideoCached();
        }

        //已经全部缓存并且已经准备完成，所有回调都已完成，则不再执行
        if (videoCached && videoPrepared){
            return;
        }

        player.setRewardAdData(ad);
    }


    /**
     * 异步回调缓存监听器
     */
    CacheListener cacheCallback = new CacheListener() {
        // No work is done on start; only a completed download changes state here.
        @Override
        public void onStart() {

        }

        // Acts only on completed metadata whose getMime() value equals the current entry's URL. It
        // then flags the entry's player as fully cached and registers this same listener again for
        // that URL with VideoCacheManager.
        @Override
        public void onAvailable(CacheMetadata cacheMetadata) {
            if (debugEnabled) {
                LogUtils.d("[RewardPlayer]  startPreDownload ,onCache(), cachePercentage:"
                        + (cacheMetadata == null ? "null " : (cacheMetadata.getCachedCount() + ",isComplete:" + cacheMetadata.isCompleted() + ",url:" + cacheMetadata.getMime())));
            }
            //一个ready回调，证明已经全部缓存成功
            if (cacheMetadata != null && cacheMetadata.isCompleted() && currentEntry != null && cacheMetadata.getMime().equals(currentEntry.getUrl())) {
                if (currentEntry.getPlayer()!=null){
                    currentEntry.getPlayer().setFileAllCached(true);
                    if (debugEnabled){
                        LogUtils.d("[RewardPlayer]  startPreDownload .onCache(), update to player.");
                    }
                    addCacheListener(currentEntry.getUrl());
                }
            }
        }
    };

    /**
     * 取回预加载播放器，并清除预下载缓存
     */
    public SystemVideoPlayer takePlayer(String sourceUrl) {
        // Returns null for an empty URL. With no entry, a preload is started first, so the new
        // entry matches and its already-opening player is returned. If a different URL is
        // preloaded, that entry is released (for example, entry A and takePlayer(B): A's cached
        // file is deleted), and B gets a new SystemVideoPlayer on which openAndPrepare has not
        // been called here.
        if (TextUtils.isEmpty(sourceUrl))
            return null;
        //如果当前没有预加载，就启动预加载
        if (currentEntry == null)
            preDownload(sourceUrl, null);

        SystemVideoPlayer takenPlayer = null;
        if (currentEntry != null && sourceUrl.equals(currentEntry.getUrl())) {
            takenPlayer = currentEntry.getPlayer();
        } else {
            release();
            takenPlayer = new SystemVideoPlayer(sourceUrl,false);
        }
        //置空即可，不能把缓存删除，否则无法使用本地缓存
        currentEntry = null;
        return takenPlayer;
    }

    /**
     * Registers the shared cacheCallback for videoUrl with the cache manager.
     */
    private void addCacheListener(String videoUrl){
        if (cacheCallback != null){
            VideoCacheManager.getInstance().setCacheListener(videoUrl,cacheCallback);
        }
    }

    /**
     *  视频文件缓存支持
     */
    private void startFileCache(String sourceUrl,RewardVideoAdDataImpl ad){
        // If the cache manager already holds the whole file, the player is marked fully cached at
        // once. Otherwise a download starts with cacheCallback, which sets the flag when it
        // completes. In both cases the player plays getPlayerPath2's path, begins preparing
        // immediately, and the entry is stored with the file-cache flag true, so release later
        // deletes the file.
        if (debugEnabled) {
            LogUtils.d("[RewardPlayer]  invokeFilePreDownload , videocache file  cache .");
        }
        boolean fileCache = false;
        //检测视频文件是否缓存
        boolean cached = VideoCacheManager.getInstance().isCached(sourceUrl);
        if (cached) {
            fileCache = true;
        }else {
            fileCache = false;
            VideoCacheManager.getInstance().startPreDownload2(sourceUrl, cacheCallback);
        }
        SystemVideoPlayer player = new SystemVideoPlayer(VideoCacheManager.getInstance().getPlayerPath2(sourceUrl),false);
        if (ad != null){
            player.setRewardAdData(ad);
        }
        player.setFileAllCached(fileCache);
        player.openAndPrepare();
        currentEntry = new PreloadEntry(sourceUrl,player,true,ad);
    }

    /**
     * 新建播放器和缓存文件，或使用原有的播放器
     */
    public void preDownload(String sourceUrl, RewardVideoAdDataImpl ad) {
        // For the URL already in the slot, no new player is made and the ad only receives the
        // state so far through notifyCurrentAd. For any other URL, the old entry is released
        // before the new one is built.
        if (null == sourceUrl || TextUtils.isEmpty(sourceUrl))
            return;

        if (currentEntry != null && currentEntry.getUrl().equals(sourceUrl)) {
            if (debugEnabled) {
                LogUtils.d("[rewardplayer] startPreDownload() video is cacheing ,return.");
            }
            notifyCurrentAd(ad);
            return;
        }
        release();

        // Both external-storage permissions are required for the file-cache path. Without them the
        // player opens the network URL directly, and the entry uses the two-argument PreloadEntry
        // constructor rather than the one passing a file-cache flag of true.
        if (PermissionUtils.checkPermission(SdkContext.getInstance().getContext().getApplicationContext(),
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}
        )) {
            startFileCache(sourceUrl,ad);
        } else {
            if (debugEnabled){
                LogUtils.d("[RewardPlayer]  startPreDownload , media player cache .");
            }
            SystemVideoPlayer player = new SystemVideoPlayer(sourceUrl,false);
            if (ad != null){
                player.setRewardAdData(ad);
            }
            player.openAndPrepare();
            currentEntry = new PreloadEntry(sourceUrl, player);
        }
        if (debugEnabled) {
            LogUtils.d("[RewardPlayer]  url :" + sourceUrl + ", start to predownload.");
        }
    }


    /**
     * 当前预加载是否使用文件缓存
     */
    public boolean isReady() {
        // Reports the entry's file-cache flag, not whether the player has finished preparing;
        // false when nothing is preloaded.
        return currentEntry != null && currentEntry.isFileCache();
    }

    /**
     * 获取当前播放器对应的缓存广告
     */
    public RewardVideoAdDataImpl getCachedAd() {
        return (currentEntry == null) ? null : currentEntry.getAd();
    }


    /**
     * 清除缓存文件，释放播放器
     */
    public void release() {
        // Does nothing when there is no entry or it reports itself released. For file-cached
        // entries the downloaded file is deleted and cacheCallback is set for the URL. The player
        // is then released and the slot cleared.
        if (currentEntry != null && !currentEntry.isReleased()) {
            if (currentEntry.isFileCache()){
                VideoCacheManager.getInstance().deletePlayedVideoFile(currentEntry.getUrl());
                VideoCacheManager.getInstance().setCacheListener(currentEntry.getUrl(),cacheCallback);
            }
            SystemVideoPlayer player = currentEntry.getPlayer();
            if (player != null) {
                player.release2();
            }
            currentEntry = null;
        }
    }

    /**
     * Initialization-on-demand holder: the single instance is created when getInstance first
     * touches this class.
     */
    private static class InstanceHolder {
        public static RewardPreloader INSTANCE = new RewardPreloader();
    }
}
