package com.lanlatec.ttmj.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

import z5.Action0

class FaceDetailActivityViewModelStore4(private val thisViewModels: ComponentActivity) :
    Action0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return thisViewModels.viewModelStore
    }
}
