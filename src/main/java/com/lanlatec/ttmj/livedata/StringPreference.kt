package com.lanlatec.ttmj.livedata

import com.lanlatec.app.util.MmkvStore
import kotlin.reflect.KProperty

/**
 * Property delegate that reads and writes a string stored under [key] in [MmkvStore].
 **/
class StringPreference(var key: String) {
    operator fun getValue(userDataManager: UserDataManager, property: KProperty<*>): String {
        return MmkvStore.getString(key)
    }

    operator fun setValue(
        userDataManager: UserDataManager,
        property: KProperty<*>,
        value: String,
    ) {
        MmkvStore.put(key, value)
    }
}
