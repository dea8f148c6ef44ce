/*
 * Wraps an activity as a function that returns its ViewModelStore on each call, so the store is
 * reached only when the function is invoked.
 */
package com.lanlatec.ttmj.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    private val componentActivity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return componentActivity.viewModelStore
    }
}
