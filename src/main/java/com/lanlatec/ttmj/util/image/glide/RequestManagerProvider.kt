/*
 * Each overload forwards to the matching Glide.with, so the manager it returns is tied to the
 * lifecycle of the given activity, fragment or view, while the Context overload resolves from
 * whatever context it gets. The platform Fragment overload has its deprecation warning suppressed.
 */
package com.lanlatec.ttmj.util.image.glide

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide

/** Hands out the Glide request manager bound to a context, activity, fragment or view. */
object RequestManagerProvider {
    @JvmStatic fun with(context: Context): GlideRequestManager = Glide.with(context)
    @JvmStatic fun with(activity: Activity): GlideRequestManager = Glide.with(activity)
    @JvmStatic fun with(activity: FragmentActivity): GlideRequestManager = Glide.with(activity)
    @JvmStatic fun with(fragment: Fragment): GlideRequestManager = Glide.with(fragment)
    @Suppress("DEPRECATION")
    @JvmStatic fun with(fragment: android.app.Fragment): GlideRequestManager = Glide.with(fragment)
    @JvmStatic fun with(view: View): GlideRequestManager = Glide.with(view)
}
