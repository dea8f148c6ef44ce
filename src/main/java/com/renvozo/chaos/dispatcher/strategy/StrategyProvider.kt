package com.renvozo.chaos.dispatcher.strategy

import android.content.res.Resources
import android.net.Uri
import com.danikula.videocache.ContextHolder
import com.renvozo.chaos.dispatcher.bean.FileBean
import com.renvozo.chaos.utils.CodecSupportStore

/**
 * How the dispatcher picks the file (codec, resolution, bitrate) of a video for this device.
 */
object StrategyProvider {

    private val strategy = Strategy()
    private val support = StrategySupport()

    @JvmStatic
    fun getStrategy(): Strategy = strategy

    @JvmStatic
    fun getStrategySupport(): StrategySupport = support

    class Strategy {
        /**
         * Among the files this device decodes and whose resolution fits, the preferred codec
         * first, then the highest resolution, then the highest bitrate. Null when none fits.
         */
        fun pickOptimalFile(codecs: List<String>, maxResolution: Int, codecFor: String?,
                            files: Array<FileBean>?): FileBean? {
            val fits = files?.filter { file ->
                !file.filename.isNullOrEmpty()
                        && (file.codec.isNullOrEmpty() || codecs.any { it.equals(file.codec, true) })
                        && (maxResolution <= 0 || file.resolution <= maxResolution)
            } ?: return null
            return fits.sortedWith(compareByDescending<FileBean> { codecFor != null && codecFor.equals(it.codec, true) }
                    .thenByDescending { it.resolution }
                    .thenByDescending { it.bitrate })
                    .firstOrNull()
        }
    }

    class StrategySupport {
        /** H264 always; H265 when the device was found to decode it. */
        fun getSupportedCodecs(): List<String> {
            val context = ContextHolder.context
            return if (context != null && CodecSupportStore.isH265Supported(context)) {
                listOf("H264", "H265")
            } else {
                listOf("H264")
            }
        }

        /** The short side of the screen in pixels. */
        fun getMaxResolution(): Int {
            val metrics = Resources.getSystem().displayMetrics
            return Math.min(metrics.widthPixels, metrics.heightPixels)
        }

        /** The codec the dispatch URL asks for (its "codec" parameter), if any. */
        fun getCodecFor(url: String?): String? =
                if (url == null) null else Uri.parse(url).getQueryParameter("codec")
    }
}
