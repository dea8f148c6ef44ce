package com.renvozo.openad.ads.reward.module.videocache.library.file;

import java.io.File;

/**
 * @des 注释：用于 {@link SliceFileCache} 的回调
 */
public interface FileCallback {

    /**
     * 当完成内部操作后回调
     */
    void onCacheReleased(File file);
}
