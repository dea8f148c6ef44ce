/*
 * Shows a toast only for non-blank text, but logs every call, blank or not, under a decoded tag.
 */
package com.lanlatec.app.util

import com.lanlatec.ttmj.StringDecoder

object ToastUtil {
    /**
     * 展示Toast提示
     * @param text 要展示的文本内容，空或空白时不显示
     */
    fun showToast(text: String?) {
        if (!text.isNullOrBlank()) {
            com.hjq.toast.m_2.a()
            com.hjq.toast.m_2.A(text)
        }
        Logger.debug(TAG, StringDecoder.decode("".toByteArray(),"".toByteArray()) + text)
    }

    /**
     * Set when the object is initialised, before any showToast call reads it.
     */
    private val TAG = StringDecoder.decode("".toByteArray(),"".toByteArray())
}
