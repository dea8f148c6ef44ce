/*
 * Each invoke builds a new, separate MediaMetadataRetriever for its caller.
 */
package com.lanlatec.ttmj.activity

import android.media.MediaMetadataRetriever

/**
 * 视频获取
 */
internal object MediaRetrieverInitializer : () -> MediaMetadataRetriever {
    override fun invoke(): MediaMetadataRetriever {
        return  MediaMetadataRetriever()
    }
}
