/*
 * Keeps two independent sets of statistics behind one object lock. The first is a rolling window
 * of download samples whose running sums feed getMaxResolution. The second is per-URL counters of
 * codec reports that VideoCodecConfig.isH265 or isH264 accepts. recordSpeed appends samples and
 * caps the window at 100, while expired samples are dropped only when getMaxResolution runs.
 * recordCodec updates the counters that getCodecLevels and getCount read back.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.speed;

import android.text.TextUtils;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.VideoCodecConfig;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.DispatchUrlBuilder;
import com.renvozo.openad.common.util.LogUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

//下载速度测量,码率分布统计
public class SpeedTracker implements CodecStats {

    private static final int MAX_SAMPLES = 100;

    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000); evictExpired removes any sample older
     * than this.
     */
    private static final long TIMEOUT_MS = 5 * 60 * 1000;

    /**
     * Running totals of the speed and timestamp arguments of every sample still in samples; each
     * removal subtracts the same values, so the sums always match the list.
     */
    private long sumBytes = 0;
    private long sumDuration = 0;
    private LinkedList<StatsRecord> samples = new LinkedList<>();

    /**
     * Per-URL counters keyed by url.hashCode(). Once a ninth key is inserted, the oldest-inserted
     * entry is evicted. Updating an existing key does not refresh its position, because this map
     * keeps insertion order.
     */
    private final LinkedHashMap<Integer, HitCounter> counters = new LinkedHashMap<Integer, HitCounter>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 8;
        }
    };

    /**
     * Counts H265 reports that arrive for a URL with no H264 report yet; it is never decremented,
     * even when that URL's counter is evicted.
     */
    private final AtomicInteger cachedUrlCount = new AtomicInteger(0);

    /**
     * Example: a sample stamped at 1000 expires once the clock passes 301000.
     */
    private boolean isExpired(long timestamp) {
        return (timestamp + TIMEOUT_MS) < System.currentTimeMillis();
    }


    private void recordCacheHit(String url) {
        if (TextUtils.isEmpty(url))
            return;
        synchronized (this) {
            // The increment happens on every such call, not once per URL. Two H265 reports for a
            // fresh URL raise the count by two, while a URL that already has one H264 report adds
            // nothing.
            HitCounter hitCounter = counters.get(url.hashCode());
            if (hitCounter == null || hitCounter.missCount == 0)
                cachedUrlCount.incrementAndGet();
            hitCounter = (hitCounter != null) ? hitCounter : new HitCounter();
            hitCounter.hitCount += 1;
            counters.put(url.hashCode(), hitCounter);
        }
    }

    private String stripPath(String url) {
        int slash = url.lastIndexOf("/");
        if (slash > 0)
            url = url.substring(slash + 1);
        return url;
    }

    /**
     * Samples are appended in wall-clock order, so the scan can stop at the first unexpired one.
     * Callers must hold the object lock; only the synchronized getMaxResolution calls it.
     */
    private void evictExpired() {
        while (samples.size() > 0) {
            StatsRecord first = samples.getFirst();
            // The field named duration holds the wall-clock time captured when the sample was
            // recorded, which is what expiry is measured from.
            if (isExpired(first.duration)) {
                sumBytes -= first.speed;
                sumDuration -= first.timestamp;
                samples.removeFirst();
            } else {
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return cachedUrlCount.get();
    }

    @Override
    public synchronized void recordSpeed(int speed, long timestamp) {

        StatsRecord rc = new StatsRecord();
        rc.speed = speed;
        rc.timestamp = timestamp;
        rc.duration = System.currentTimeMillis();

        sumBytes += speed;
        sumDuration += timestamp;

        samples.add(rc);

        // Example: the 101st sample pushes out the first one and subtracts its values from both
        // sums, keeping the window at 100.
        if (samples.size() > MAX_SAMPLES) {
            StatsRecord dropped = samples.removeFirst();
            sumBytes -= dropped.speed;
            sumDuration -= dropped.timestamp;
        }
    }

    @Override
    public void recordCodec(String url, String codec) {
        // Codecs matching neither check below are ignored.
        if (TextUtils.isEmpty(codec)) {
            return;
        }
        if (VideoCodecConfig.isH265(codec)) {
            recordCacheHit(url);
        } else if (VideoCodecConfig.isH264(codec)) {
            synchronized (this) {
                HitCounter counter = counters.get(url.hashCode());
                counter = (counter != null) ? counter : new HitCounter();
                counter.missCount += 1;
                counters.put(url.hashCode(), counter);
            }
        }
    }

    @Override
    public int[] getCodecLevels(String url) {
        synchronized (this) {
            HitCounter hitCounter = counters.get(url.hashCode());
            // A fresh two-element array {hits, misses} is returned on each call, and {0, 0} for an
            // unknown URL.
            return hitCounter == null ? new int[]{0, 0} : new int[]{hitCounter.hitCount, hitCounter.missCount};
        }
    }

    @Override
    public synchronized int getMaxResolution() {
        // Expired samples are removed first, so the sums passed on cover at most the last five
        // minutes and at most 100 samples.
        evictExpired();
        int downloadSpeed = DispatchUrlBuilder.calculateSpeed(sumBytes, sumDuration) * 8;

        if (LogUtils.isEnabled) LogUtils.d("recent downloadSpeed " + downloadSpeed);

        return downloadSpeed;
    }


    /**
     * hitCount is raised by H265 reports and missCount by H264 reports.
     */
    private static class HitCounter {
        short hitCount = 0;
        short missCount = 0;
    }

}
