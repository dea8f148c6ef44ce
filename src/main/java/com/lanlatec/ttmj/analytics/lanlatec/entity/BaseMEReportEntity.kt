/*
 * Turns a report entity into a name-to-value map by reflection; subclasses supply onCopy, which
 * copy forwards to.
 */
package com.lanlatec.ttmj.analytics.lanlatec.entity

import com.lanlatec.ttmj.StringDecoder
import java.util.HashMap

abstract class BaseMEReportEntity {

    fun copy(): BaseMEReportEntity {
        return onCopy()
    }

    abstract fun onCopy(): BaseMEReportEntity

    companion object {
        fun getHashMap(obj: BaseMEReportEntity): HashMap<String, Any> {
            val map = HashMap<String, Any>()
            // Only fields declared on the runtime class are read, not inherited ones.
            for (filed in obj.javaClass.declaredFields) {
                filed.isAccessible = true
                val value = filed.get(obj)
                // Null values and values whose text is empty, such as "", are left out.
                if (value != null && value.toString().isNotEmpty()) {
                    map[filed.name] = value
                }
            }
            //剔除不需要上报的键
            map.remove(StringDecoder.getString(byteArrayOf(), byteArrayOf()))
            map.remove(StringDecoder.getString(byteArrayOf(), byteArrayOf()))
            return map
        }
    }
}
