/*
 * Keeps one shared UnPeekLiveData of NamedCode, built so that it accepts null values.
 */
package com.lanlatec.ttmj.livedata

import com.lanlatec.ttmj.util.unpeekliveda.ui.callback.UnPeekLiveData

object EventHolder {
    val callback: UnPeekLiveData<NamedCode> =
        UnPeekLiveData.Builder<NamedCode>().setAllowNullValue(true).create()
}
