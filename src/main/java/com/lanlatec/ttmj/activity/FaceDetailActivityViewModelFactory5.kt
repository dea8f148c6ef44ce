/*
 * Wraps the activity's default ViewModel factory in a no-argument function that callers can invoke
 * whenever they need it.
 */
package com.lanlatec.ttmj.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider


class FaceDetailActivityViewModelFactory5(private val thisViewModels: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Each call reads the activity's current factory.
        return thisViewModels.defaultViewModelProviderFactory
    }
}
