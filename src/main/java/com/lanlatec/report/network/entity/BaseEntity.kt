/*
 * Base shape of backend replies: a code, a message and a trace id, with a reflective toString and
 * a success test.
 */
package com.lanlatec.report.network.entity

import java.io.Serializable

open class BaseEntity : Serializable, Cloneable {
    var code = 0
    var msg = ""
    var traceId = ""


    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("[")
        // declaredFields covers only the runtime class's own fields, so a subclass that declares
        // none, such as ConfigEntity, prints [].
        for (f in javaClass.declaredFields) {
            f.isAccessible = true
            val name = f.name
            try {
                val value = f[this]
                builder.append(name).append("=").append(value).append("  ")
            } catch (e: IllegalAccessException) {
            }
        }
        builder.append("]")
        return builder.toString()
    }

    val isSuccess: Boolean
        get() {
            // Both must match exactly: code 0 with msg Success is not a success.
            return code == 0 && "success" == msg
        }

    @kotlin.jvm.Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
