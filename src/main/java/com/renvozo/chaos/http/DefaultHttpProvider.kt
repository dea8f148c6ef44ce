/*
 * Answers HttpProvider's network question from the system ConnectivityManager; the OkHttpClient it
 * takes is just exposed as a property.
 */
package com.renvozo.chaos.http

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.OkHttpClient

/**
 * HttpProvider that asks the system for the active network.
 */
class DefaultHttpProvider(context: Context, val client: OkHttpClient?) : HttpProvider {

    /**
     * The application context is kept so the provider does not hold a shorter-lived context; the
     * given context is the fallback when it is null.
     */
    private val appContext: Context = context.applicationContext ?: context

    override val isNetworkAvailable: Boolean
        get() {
            // A missing ConnectivityManager and a missing active network both read as offline.
            val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return false
            @Suppress("DEPRECATION")
            return manager.activeNetworkInfo?.isConnected == true
        }
}
