/*
 * Supplies the activity's ViewModelStore through a no-argument function, resolved only when
 * invoked.
 */
package com.lanlatec.ttmj.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore


class FaceDetailActivityViewModelStore4(private val thisViewModels: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // Fetched from the activity on each call, never cached.
        return thisViewModels.viewModelStore
    }
}
