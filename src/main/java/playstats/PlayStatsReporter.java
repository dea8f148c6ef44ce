/*
 * Builds one play's report map: the collector handed out by getListener records the playback
 * events, and buildReport copies what it gathered into a new map, then adds the given position
 * and, once setCacheInfo has been called, the cache state.
 */
package playstats;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector.CacheInfo;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector.PlayStatsCollector;

import java.util.HashMap;

/**
 * Owns the collector of one play and turns it, with the session's cache state, into a report.
 */
public class PlayStatsReporter {
    private final PlayStatsCollector collector = new PlayStatsCollector();
    private CacheInfo cacheInfo;

    /**
     * Returns the collector itself, so every event sent to this listener lands in the same report.
     */
    public PlayStatsListener getListener() {
        return collector;
    }

    public void setCacheInfo(CacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

    public HashMap<String, Object> buildReport(int position) {
        HashMap<String, Object> report = new HashMap<>();
        collector.fillReport(report);
        // Put after fillReport, so this position replaces any "position" entry the collector
        // wrote.
        report.put("position", position);
        if (cacheInfo != null) {
            report.put("file_size", cacheInfo.getFileSize());
            report.put("cached_bytes", cacheInfo.getCachedBytes());
            report.put("cache_completed", cacheInfo.isCompleted());
            report.put("cache_status", cacheInfo.getStatus());
            report.put("cache_error_code", cacheInfo.getErrorCode());
        }
        return report;
    }
}
