package com.lanlatec.ttmj.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

import z5.Action0

class FaceDetailActivityViewModelFactory5(private val thisViewModels: ComponentActivity) :
    Action0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return thisViewModels.defaultViewModelProviderFactory
    }
}
