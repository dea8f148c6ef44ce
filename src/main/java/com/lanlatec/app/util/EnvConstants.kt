/*
 * Holds the current environment name, read once from MmkvStore, together with five decoded string
 * constants that @JvmField exposes as static fields.
 */
package com.lanlatec.app.util

import com.lanlatec.ttmj.StringDecoder
import java.util.Locale

object EnvConstants {

    // 当前环境，使用懒加载来确保只有在第一次访问时才会计算
    private val currentEnvLazy = lazy {
        // Both the key and the default come from StringDecoder. Locale.ROOT keeps the uppercase
        // result independent of the device locale. Changes to the stored value after the first
        // read are not seen.
        MmkvStore.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                .uppercase(Locale.ROOT)
    }

    @JvmField
    val stringConstant1 = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val stringConstant2 = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val stringConstant3 = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val stringConstant4 = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    @JvmField
    val stringConstant5 = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /**
     * 获取当前环境
     *
     * @return 当前环境
     */
    val currentEnv: String
        get() = currentEnvLazy.value
}
