/*
 * Holds one global, replaceable listener that is told when a URL is disabled.
 */
package com.renvozo.chaos.http

object HttpCallbackHolder {

    var errorCallback: ErrorCallback? = null

    interface ErrorCallback {
        fun onUrlDisabled(url: String?)
    }
}
