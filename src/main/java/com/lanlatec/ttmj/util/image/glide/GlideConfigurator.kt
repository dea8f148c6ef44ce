/*
 * Hook for customising Glide through AppGlideModuleIml's delegate; manifest parsing stays off
 * unless an implementation overrides it.
 */
package com.lanlatec.ttmj.util.image.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry

interface GlideConfigurator {
        fun applyOptions(context: Context, builder: GlideBuilder)
        fun registerComponents(context: Context, glide: Glide, registry: Registry)
        fun isManifestParsingEnabled(): Boolean = false
}
