/*
 * Wraps an activity as a function that returns that activity's default ViewModel factory on each
 * call, so the factory is looked up only when it is needed.
 */
package com.lanlatec.ttmj.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(
    private val componentActivity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return componentActivity.defaultViewModelProviderFactory
    }
}
