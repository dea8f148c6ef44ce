/*
 * Turns each GlideUrl into an OkHttpFetcher that shares one Call.Factory. The factory passed to
 * OkHttpUrlLoaderFactory goes to every loader it builds. With no argument, one lazily created
 * OkHttpClient is reused by all such factories, so its connection pool and dispatcher are shared.
 */
package com.lanlatec.ttmj.util.image.glide.http

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream
import okhttp3.Call
import okhttp3.OkHttpClient

class OkHttpUrlLoader internal constructor(private val callFactory: Call.Factory) :
    ModelLoader<GlideUrl, InputStream> {

    override fun buildLoadData(
        model: GlideUrl,
        width: Int,
        height: Int,
        options: Options,
    ): ModelLoader.LoadData<InputStream>? {
        return ModelLoader.LoadData(model, OkHttpFetcher(callFactory, model))
    }

    /**
     * Accepts every GlideUrl without inspecting the URL.
     */
    override fun handles(model: GlideUrl): Boolean {
        return true
    }

    class OkHttpUrlLoaderFactory @JvmOverloads constructor(
        private val callFactory: Call.Factory = createDefaultCallFactory(),
    ) :
        ModelLoaderFactory<GlideUrl, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> {
            return OkHttpUrlLoader(callFactory)
        }

        override fun teardown() {
        }

        companion object {
            @Volatile
            private var sharedCallFactory: Call.Factory? = null

            /**
             * Double-checked locking: the unsynchronised check skips the lock once the client
             * exists. The second check under the lock stops two threads from each creating a
             * client, and the volatile field makes the finished client visible to other threads.
             */
            private fun createDefaultCallFactory(): Call.Factory {
                if (sharedCallFactory == null) {
                    synchronized(OkHttpUrlLoaderFactory::class.java) {
                        if (sharedCallFactory == null) {
                            sharedCallFactory = OkHttpClient()
                        }
                    }
                }
                return sharedCallFactory!!
            }
        }
    }
}
