/*
 * A thin front for AnalyticsReporter that hands each call to Executors.executeWork instead of
 * reporting on the caller's thread, and defaults the event type to TALKING_DATA.
 */
package com.lanlatec.ttmj.analytics

import com.lanlatec.app.util.Executors

object MTFPAnalyticsUtil {

  fun onPageBegin(
      pageName: String,
      params: HashMap<String, Any?>? = null,
      eventType: MTFPEventType = MTFPEventType.TALKING_DATA
  ) {
    Executors.executeWork {
      AnalyticsReporter.onPageBegin(pageName, params, eventType)
    }
  }

  fun onPageEnd(
      pageName: String,
      params: HashMap<String, Any?>? = null,
      eventType: MTFPEventType = MTFPEventType.TALKING_DATA
  ) {
    Executors.executeWork {
      AnalyticsReporter.onPageEnd(pageName, params, eventType)
    }
  }

  fun onEvent(
      eventName: String,
      paramKey: String? = null,
      paramValue: Any? = null,
      value: Double = 0.0,
      eventType: MTFPEventType = MTFPEventType.TALKING_DATA
  ) {
    // Key and value are checked only inside the task, so a null in either drops the pair there.
    Executors.executeWork {
      AnalyticsReporter.onEvent(eventName, paramKey, paramValue, value, eventType)
    }
  }

  fun onEvent(
      eventName: String,
      params: HashMap<String, Any?>? = null,
      value: Double = 0.0,
      eventType: MTFPEventType = MTFPEventType.TALKING_DATA
  ) {
    // The same map later gains the reporter's extra fields, so a caller that reuses it after this
    // call may see them.
    Executors.executeWork {
      AnalyticsReporter.onEvent(eventName, params, value, eventType)
    }
  }
}
