/*
 * Callback base whose three methods do nothing unless overridden.
 */
package com.lanlatec.ttmj.shareutil.share

/**
 * 分享结果回调，按需覆盖
 */
open class SimpleShareCallback {
    open fun onSuccess() {}

    open fun onError(e: Exception?) {}

    open fun onCancel() {}
}
