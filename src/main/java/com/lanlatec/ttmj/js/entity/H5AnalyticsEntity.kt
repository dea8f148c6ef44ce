/*
 * Holds analytics data from the page. params is typed Any and defaults to an empty string.
 */
package com.lanlatec.ttmj.js.entity

class H5AnalyticsEntity {
    var name = ""
    var event = ""
    var value = 0.0
    var params: Any = ""
}
