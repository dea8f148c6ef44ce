/*
 * Base of the network response entities. It holds the shared code, msg and traceId, tells whether
 * a response succeeded from its code and msg, and gives a shallow clone and a field dump built by
 * reflection.
 */
package com.lanlatec.ttmj.network.entity

import com.lanlatec.ttmj.StringDecoder
import java.io.Serializable
import java.lang.reflect.Field

open class BaseEntity : Serializable, Cloneable {
    var code: Int = 0
    var msg = ""
    var traceId = ""

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone makes a shallow copy. Because the class is Cloneable, the call does not
        // throw, and any nested data objects stay shared with the original.
        return super.clone()
    }

    fun isExpired(): Boolean {
        return code == 100001
    }

    fun isLogout(): Boolean {
        return code == 100002
    }

    fun isSuccess(): Boolean {
        // Both checks must pass: code 100000 with any msg other than the decoded string still
        // counts as not successful.
        return code == 100000 && StringDecoder.decode(byteArrayOf(), byteArrayOf()) == msg
    }

    override fun toString(): String {
        val sb = StringBuilder()
        //遍历成员变量
        val fields: Array<Field> = javaClass.declaredFields
        sb.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        for (i in 0 until fields.size) {
            val field: Field = fields[i]
            // Kotlin properties sit in private backing fields, which cannot be read without this.
            field.isAccessible = true
            val name = field.name
            try {
                val value = field[this] //取出变量的值
                sb.append(name)
                sb.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                sb.append(value)
                sb.append("  ")
            } catch (e: IllegalAccessException) {
            }
        }
        sb.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        return sb.toString()
    }
}
