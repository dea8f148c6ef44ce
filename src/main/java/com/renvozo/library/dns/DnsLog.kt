/*
 * Wraps Android Log under the FastDns tag; every call is dropped unless the shared enabled flag is
 * set, which starts false.
 */
package com.renvozo.library.dns

import android.util.Log

object DnsLog {
  var enabled = false
  private const val TAG = "FastDns"
  fun warn(msg: String) {
    if (DnsLog.enabled) {
      Log.w(TAG, msg)
    }
  }

  /**
   * log and debug both write at debug level.
   */
  fun log(msg: String) {
    if (DnsLog.enabled) {
      Log.d(TAG, msg)
    }
  }

  fun debug(msg: String) {
    if (DnsLog.enabled) {
      Log.d(TAG, msg)
    }
  }

  fun error(msg: String) {
    if (DnsLog.enabled) {
      Log.e(TAG, msg)
    }
  }

  fun info(msg: String) {
    if (DnsLog.enabled) {
      Log.i(TAG, msg)
    }
  }
}
