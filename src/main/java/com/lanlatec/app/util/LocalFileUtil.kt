/*
 * Gets a video template from a raw JSON config and makes sure its video and face files exist as
 * copies in the cache directory. The three private fields act as a process-wide cache. The first
 * call parses the config, builds the cache paths and stores the model, and later calls reuse them.
 * Parsing and copying run on the IO dispatcher. The callback then runs on the main dispatcher with
 * a copy of the model whose url and faceUrl point at the cached files.
 */
package com.lanlatec.app.util

import com.google.gson.Gson
import com.renvozo.library.application.BaseApplication
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.VideoTemplateModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object LocalFileUtil {

    private var templateModel: VideoTemplateModel? = null

    private var localVideoPath: String? = null

    private var localFacePath: String? = null

    fun getLocalVideoTemplateModel(callback: (VideoTemplateModel) -> Unit) {
        AppScope.getScope().launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // The config is read only while no video path has been cached, so later calls go
                // straight to the file check.
                if (localVideoPath.isNullOrEmpty()) {
                    val rawValue: String? = AssetReader.readRawResource(
                        BaseApplication.getApplication(),
                        R.raw.config_trial
                    )

                    val trialModel =
                        Gson().fromJson(
                            rawValue,
                            VideoTemplateModel::class.java
                        )

                    if (trialModel != null) {
                        // Asset names from the config become file names under the cache dir; a url
                        // of a.mp4 gives cacheDir/a.mp4.
                        localVideoPath =
                            AppStorageUtils.getCacheDir() + File.separator + trialModel.url

                        localFacePath =
                            AppStorageUtils.getCacheDir() + File.separator + trialModel.faceUrl
                    }

                    templateModel = trialModel

                    val localVideoId = MmkvStore.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()))

                    // A nonzero id stored in MmkvStore replaces the config's id, and zero counts
                    // as unset.
                    if (localVideoId != 0) templateModel?.id = localVideoId
                }

                // Only the video file is checked, but both files are copied when it is absent.
                if (!File(localVideoPath).exists()) {
                    AssetsUtils.copyAssetFile(
                        BaseApplication.getApplication().assets,
                        templateModel?.url!!,
                        localVideoPath!!
                    )

                    AssetsUtils.copyAssetFile(
                        BaseApplication.getApplication().assets,
                        templateModel?.faceUrl!!,
                        localFacePath!!
                    )
                }
            }

            // The callback gets a copy, so the cached model keeps the asset names in url and
            // faceUrl for the copy calls above.
            callback.invoke(templateModel!!.copy(url = localVideoPath!!, faceUrl = localFacePath!!))
        }
    }

    /**
     * Copies one asset into the cache dir under the same file name if it is not already there. The
     * callback then runs on the calling thread with the cache path. The asset path is a decoded
     * folder name joined with that file name.
     */
    fun copyAssetIfMissing(callback: (String) -> Unit) {
        val assetName = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val localPath = AppStorageUtils.getCacheDir() + File.separator  + assetName

        if (!File(localPath).exists()) {
            AssetsUtils.copyAssetFile(
                BaseApplication.getApplication().assets,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + File.separator + assetName,
                localPath
            )

        }

        callback.invoke(localPath)
    }
}
