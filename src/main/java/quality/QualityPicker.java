package quality;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.UrlBean;

import result.DispatchResult;

/**
 * Picks the url entry of a dispatch answer to use: the first one whose ttl has not run out.
 * Entries that fail are skipped from then on.
 */
public class QualityPicker {
    private final UrlBean[] urls;
    private final boolean[] failed;

    public QualityPicker(UrlBean[] urls) {
        this.urls = urls != null ? urls : new UrlBean[0];
        this.failed = new boolean[this.urls.length];
    }

    /**
     * True when no entry is left that is usable (all expired or failed).
     */
    public synchronized boolean shouldRedispatch() {
        return firstUsable() < 0;
    }

    /**
     * Puts the best entry into the result; returns its index, or -1 when none is usable.
     */
    public synchronized int selectTopQuality(DispatchResult result) {
        int index = firstUsable();
        if (index >= 0) {
            result.setUrlEntry(urls[index]);
        }
        return index;
    }

    /**
     * Whether reading may go on with this entry: yes while it is usable; a read of no bytes
     * marks it failed.
     */
    public synchronized boolean canKeepPlaying(UrlBean entry, int readBytes, long duration) {
        int index = indexOf(entry);
        if (index < 0) {
            return true;
        }
        if (readBytes <= 0) {
            failed[index] = true;
        }
        return !failed[index] && !urls[index].isOutOfDate();
    }

    /**
     * Marks the entry failed for errorType and returns the index of the next usable entry, -1
     * when none.
     */
    public synchronized int getTopQualityIndex(UrlBean entry, int errorType) {
        int index = indexOf(entry);
        if (index >= 0) {
            failed[index] = true;
        }
        return firstUsable();
    }

    private int firstUsable() {
        for (int i = 0; i < urls.length; i++) {
            if (urls[i] != null && !failed[i] && !urls[i].isOutOfDate()) {
                return i;
            }
        }
        return -1;
    }

    private int indexOf(UrlBean entry) {
        for (int i = 0; i < urls.length; i++) {
            if (urls[i] == entry) {
                return i;
            }
        }
        return -1;
    }
}
