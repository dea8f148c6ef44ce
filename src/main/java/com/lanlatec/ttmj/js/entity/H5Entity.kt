/*
 * Gson target for one bridge call. params stays a raw string, empty by default.
 */
package com.lanlatec.ttmj.js.entity

class H5Entity {
    var scheme = ""
    var handler = ""
    var params: String = ""
}
