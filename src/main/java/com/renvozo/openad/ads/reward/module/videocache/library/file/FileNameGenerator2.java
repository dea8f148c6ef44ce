/*
 * Declares one mapping from a URL string to a file name.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.file;

public interface FileNameGenerator2 {
    String generateFileName(String url);
}
