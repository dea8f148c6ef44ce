/*
 * Logs analytics calls and forwards them to the TalkingData or Tracking SDK chosen by
 * MTFPEventType. Events go through dispatchEvent, which logs the caller's parameters, adds user,
 * process, ad and page fields to a non-null map, then routes it. Page calls build a key from the
 * name plus each parameter entry and reach TalkingData only. The shared currentPage is set by
 * onPageBegin and read by later dispatches that carry a map.
 */
package com.lanlatec.ttmj.analytics

import com.renvozo.library.application.BaseApplication
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.app.util.AppConstants
import com.lanlatec.app.util.Logger
import com.reyun.tracking.sdk.Tracking
import com.tendcloud.tenddata.TalkingDataSDK

object AnalyticsReporter {

  private val logTag: String = StringDecoder.decode(
      byteArrayOf(),
      byteArrayOf()
  )

  // Last page passed to onPageBegin, attached to every event
  private var currentPage = ""

  /**
   * Only writes the log line and calls no SDK, which is how the page methods log before reporting.
   */
  internal fun logEvent(eventName: String, params: Map<String, Any?>?) {
    writeLog(eventName, params)
  }

  private fun getUserId(): String = UserDataManager.coverUrl

  private fun getUserKey(): String = UserDataManager.userId

  private fun dispatchEvent(
      eventName: String,
      params: HashMap<String, Any?>?,
      value: Double,
      eventType: MTFPEventType
  ) {
    // Logged before the extra fields are added, so the log line shows only what the caller
    // supplied.
    writeLog(eventName, params)
    // The map is written in place, so the caller's HashMap comes back holding the extra entries;
    // with null params nothing is added and the SDK receives null, so the user and page fields are
    // lost.
    if (params != null) {
      params[StringDecoder.decode(byteArrayOf(), byteArrayOf())] =
          getUserId()
      params[StringDecoder.decode(byteArrayOf(), byteArrayOf())] =
          getUserKey()
      params[StringDecoder.decode(byteArrayOf(), byteArrayOf())] =
          AppConstants.processName
      // This entry and the next each read the local user from the database on every event.
      params[StringDecoder.decode(byteArrayOf(), byteArrayOf())] =
          hasBoundPhone()
      params[StringDecoder.decode(byteArrayOf(), byteArrayOf())] =
          isVipUser()
      params[StringDecoder.decode(byteArrayOf(),
          byteArrayOf())] =
          UserDataManager.isAdOpen
      params[StringDecoder.decode(byteArrayOf(), byteArrayOf())] =
          currentPage
    }
    // Any other event type is only logged, never sent.
    when (eventType) {
      MTFPEventType.TALKING_DATA -> TalkingDataSDK.onEvent(
          BaseApplication.getApplication(), eventName, value, params
      )
      MTFPEventType.TRACKING_IO -> Tracking.setEvent(eventName, params)
      else -> {}
    }
  }

  // Builds the page key from the name and its parameters and hands it to callback
  private fun buildEventKey(eventName: String, params: HashMap<String, Any?>? = null, callback: (String) -> Unit) {
    logEvent(eventName, params)
    val keyBuilder = StringBuilder(eventName)
    if (params != null) {
      for ((key, value) in params) {
        keyBuilder.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        keyBuilder.append(key)
        keyBuilder.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        keyBuilder.append(value)
      }
    }
    callback.invoke(keyBuilder.toString())
  }

  private fun hasBoundPhone(): Boolean {
    val user = AppDatabaseManager.getInstance().getLocalSource().getUser()
    // A missing user, a null phone or an empty phone all count as unbound.
    return user?.phone?.isNotEmpty() == true
  }

  private fun isVipUser(): Boolean {
    val user = AppDatabaseManager.getInstance().getLocalSource().getUser()
    return user?.isVip == true
  }

  /**
   * Builds one line: the name, then, if params is non-null, an opening separator and each key,
   * separator, value pair, with one separator between entries and a different one after the last;
   * an empty map yields the name plus only the opening separator.
   */
  private fun writeLog(eventName: String, params: Map<String, Any?>?) {
    val logBuilder = StringBuilder(eventName)
    if (params != null) {
      logBuilder.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
      val iterator = params.entries.iterator()
      while (iterator.hasNext()) {
        val (key, value) = iterator.next()
        logBuilder.append(key)
            .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            .append(value)
        if (iterator.hasNext()) {
          logBuilder.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        } else {
          logBuilder.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
      }
    }
    Logger.info(logTag, logBuilder.toString())
  }

  fun onPageBegin(
      pageName: String,
      params: HashMap<String, Any?>? = null,
      eventType: MTFPEventType
  ) {
    // Set before the type check, so even a page call that reaches no SDK changes the page stamped
    // on later events.
    currentPage = pageName
    logEvent(pageName, params)
    val keyBuilder = StringBuilder(pageName)
    if (params != null) {
      for ((key, value) in params) {
        keyBuilder.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            .append(key)
            .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            .append(value)
      }
    }
    // Page timing goes to TalkingData only; other types are just logged.
    when (eventType) {
      MTFPEventType.TALKING_DATA -> TalkingDataSDK.onPageBegin(
          BaseApplication.getApplication(), keyBuilder.toString()
      )
      else -> {}
    }
  }

  /**
   * Builds its key exactly as onPageBegin does, so a begin and end with the same name and
   * parameters give TalkingData matching keys; currentPage is left unchanged.
   */
  fun onPageEnd(
      pageName: String,
      params: HashMap<String, Any?>? = null,
      eventType: MTFPEventType
  ) {
    logEvent(pageName, params)
    val keyBuilder = StringBuilder(pageName)
    if (params != null) {
      for ((key, value) in params) {
        keyBuilder.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            .append(key)
            .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            .append(value)
      }
    }
    when (eventType) {
      MTFPEventType.TALKING_DATA -> TalkingDataSDK.onPageEnd(
          BaseApplication.getApplication(), keyBuilder.toString()
      )
      else -> {}
    }
  }

  fun onEvent(
      eventName: String,
      paramKey: String? = null,
      paramValue: Any? = null,
      value: Double = 0.0,
      eventType: MTFPEventType
  ) {
    // Both key and value must be non-null for a map to be built; for example onEvent(name, k,
    // null, ...) dispatches with no map, so k and the user fields are dropped.
    if (paramKey != null && paramValue != null) {
      val params = hashMapOf<String, Any?>(
          paramKey to paramValue
      )
      dispatchEvent(eventName, params, value, eventType)
    } else {
      dispatchEvent(eventName, null, value, eventType)
    }
  }

  fun onEvent(
      eventName: String,
      params: HashMap<String, Any?>? = null,
      value: Double = 0.0,
      eventType: MTFPEventType
  ) {
    // The caller's map is passed on as is and gains the extra fields.
    dispatchEvent(eventName, params, value, eventType)
  }
}
