/*
 * Glide's app module, which sends every GlideUrl load through an OkHttp-backed loader and hands
 * the rest of Glide's setup to an optional GlideConfigurator kept in a static field. Glide calls
 * applyOptions and registerComponents while it builds its singleton, so setDelegate must run
 * before Glide is first used, or the delegate is never consulted for them.
 */
package com.lanlatec.ttmj.util.image.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.lanlatec.ttmj.util.image.glide.http.OkHttpUrlLoader
import com.lanlatec.ttmj.util.image.glide.progress.ProgressRegistry
import java.io.InputStream
import okhttp3.OkHttpClient

@GlideModule(glideName = "IGlideModule")
class AppGlideModuleIml : AppGlideModule() {

    companion object {
        /**
         * Shared by every instance; while it is null, Glide keeps its defaults and only the OkHttp
         * loader replacement is applied.
         */
        private var delegate : GlideConfigurator? = null
        fun getDelegate(): GlideConfigurator? {
            return delegate
        }

        fun setDelegate(delegate: GlideConfigurator?) {
            this.delegate = delegate
        }
    }

    override fun applyOptions(
        context: Context,
        builder: GlideBuilder,
    ) {
        delegate?.applyOptions(context, builder)
    }

    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry,
    ) {
        //设置 进度监听和 http 配置
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.OkHttpUrlLoaderFactory(ProgressRegistry.addProgressInterceptor(OkHttpClient.Builder()).build())
        )

        delegate?.registerComponents(context, glide, registry)
    }

    override fun isManifestParsingEnabled(): Boolean {
        // Without a delegate, modules declared in the manifest are not parsed.
        return delegate?.isManifestParsingEnabled()?:false
    }
}
