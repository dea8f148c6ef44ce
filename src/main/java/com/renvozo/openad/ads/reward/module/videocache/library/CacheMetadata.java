/*
 * Keeps the state of one cached download: its file, MIME type, a completed flag, and a bitmap of
 * 100 chunks with a running count of set chunks. markRange, copyChunkFlags, clear and toString
 * share the object's lock, so the bitmap and the count change together. The plain getters and
 * setters use no lock.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import java.io.File;

public class CacheMetadata {

    public final static int CHUNK_COUNT = 100;

    private String mime;
    private boolean completed;

    private boolean[] chunkFlags = new boolean[CHUNK_COUNT];
    private int cachedCount = 0;

    private File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * The out array must hold at least CHUNK_COUNT entries, or the copy fails with an index error.
     */
    public synchronized void copyChunkFlags(boolean[] out) {
        for (int i = 0; i < CHUNK_COUNT; i++) {
            out[i] = chunkFlags[i];
        }
    }



    /**
     * Takes 1-based inclusive chunk numbers: markRange(1, 3) sets flags 0 to 2. Ends outside the
     * bitmap are clamped. It returns true only if some flag was newly set, so cachedCount counts
     * each chunk once.
     */
    public synchronized boolean markRange(int i, int j) {
        int start = i - 1;
        int end = j - 1;

        boolean changed = false;

        if (start < 0) {
            start = 0;
        }
        if (end >= CHUNK_COUNT) {
            end = CHUNK_COUNT - 1;
        }

        for (int k = start; k <= end; k++) {
            if (!chunkFlags[k]) {
                chunkFlags[k] = true;
                cachedCount++;
                changed = true;
            }
        }

        return changed;
    }

    public String getMime() {
        return mime;
    }

    public boolean isCompleted() {
        return completed;
    }

    public int getCachedCount() {
        return cachedCount;
    }

    public synchronized void clear() {
        for (int i = 0; i < chunkFlags.length; i++) {
            chunkFlags[i] = false;
        }
        cachedCount = 0;
    }

    @Override
    public synchronized String toString() {
        String text = "[\n";
        int start = 0;
        // Runs one past the end so that a run reaching the last chunk is closed. Each run of set
        // flags prints as 1-based first,last: flags 0 to 2 set and 3 clear give "1,3".
        for (int i = 0; i <= chunkFlags.length; i++) {
            if (i == chunkFlags.length || chunkFlags[i] == false) {
                if ((i - 1) >= start) {
                    start++;
                    text = text + start + "," + i + "\n";
                }
                start = i + 1;
            }
        }
        return text + "]\n";
    }
}
