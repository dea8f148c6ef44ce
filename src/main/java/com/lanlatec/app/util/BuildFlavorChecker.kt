/*
 * Returns true only when a decoded constant is equal, as a string, to AppConstants.originChannel.
 */
package com.lanlatec.app.util

import com.lanlatec.ttmj.StringDecoder

object BuildFlavorChecker {
    fun isDebugBuild(): Boolean {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf()) == AppConstants.originChannel
    }
}
