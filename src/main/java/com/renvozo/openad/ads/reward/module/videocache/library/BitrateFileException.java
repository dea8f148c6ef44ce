package com.renvozo.openad.ads.reward.module.videocache.library;

/**
 * No file of the expected bitrate in the dispatch answer; the message is the file name.
 */
public class BitrateFileException extends ProxyCacheException2 {

    public BitrateFileException(String fileName) {
        super("bitrate file not found: " + fileName);
    }
}
