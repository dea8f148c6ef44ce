/*
 * Builds a cache file name from a URL: a name derived from the whole URL, plus the URL's own
 * extension when it has a short one.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.file;

import android.text.TextUtils;

import com.renvozo.openad.ads.reward.module.videocache.library.ProxyCacheUtils;

public class FileNameGenerator3 implements FileNameGenerator2 {

  private static final int MAX_EXTENSION_LENGTH = 4;

  private String getExtension(String url) {
    int dotIndex = url.lastIndexOf('.');
    int slashIndex = url.lastIndexOf('/');
    // The dot must come after the last slash and leave at most four characters after it: "/v.mp4"
    // keeps "mp4", while "/v.video1" gives "".
    return dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length() ?
        url.substring(dotIndex + 1, url.length()) : "";
  }

  @Override
  public String generateFileName(String url) {
    String extension = getExtension(url);
    String name = ProxyCacheUtils.toCacheName(url);
    // An empty extension, as from a URL ending in a dot, leaves the derived name without a suffix.
    return !TextUtils.isEmpty(extension) ? name + "." + extension : name;
  }
}
