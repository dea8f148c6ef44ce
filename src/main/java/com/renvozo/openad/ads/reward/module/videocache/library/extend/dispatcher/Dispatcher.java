/*
 * Contract for resolving playback URLs: dispatch builds a DispatchResult for the expected file and
 * may throw ProxyCacheException4, while canKeepPlaying and getTopQualityIndex judge the result
 * again after a playback error of a given type.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher;

import com.renvozo.openad.ads.reward.module.videocache.library.ProxyCacheException4;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.ConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector.PlayStatsCallback;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.FileBean;

import result.DispatchResult;

public interface Dispatcher {
    DispatchResult dispatch(ConnectionFactory connectionFactory, PlayStatsCallback playStatsCallback, FileBean fileBean) throws ProxyCacheException4;
    boolean canKeepPlaying(DispatchResult dispatchResult, int i, long position);
    int getTopQualityIndex(DispatchResult dispatchResult, int i);
}
