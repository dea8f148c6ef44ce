package com.lanlatec.app.util

import android.util.Base64

object Base64Util {
    /**
     * Base64编码
     * @param text 要编码的文本
     * @param flags Base64 编码标志
     * @return 编码后的Base64字符串
     */
    @JvmStatic
    fun encodeBase64(text: String?, flags: Int  = Base64.NO_WRAP or Base64.URL_SAFE): String {
        if (text.isNullOrEmpty()) return ""
        return Base64.encodeToString(text.toByteArray(Charsets.UTF_8), flags)
    }
}
