package com.danikula.videocache.lib3

import com.google.gson.Gson

/**
 * Shares one lazily created default Gson instance.
 */
object GsonFactory {

    private val gsonLazy :Lazy<Gson> = lazy {
        Gson()
    }

    @JvmStatic
    val gson: Gson
        get() = gsonLazy.value


}
