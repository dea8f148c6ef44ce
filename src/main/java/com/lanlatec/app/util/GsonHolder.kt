/*
 * Wraps two Gson instances behind static helpers that swallow parse errors and return null or
 * empty results. Both serialize nulls. The tolerant one also writes NaN and Infinity and is built
 * only when a call first needs it. fromJson2 and toJson2 try the strict instance first and fall
 * back to the tolerant one on IllegalArgumentException, which Gson raises for such special
 * floating-point values.
 */
package com.lanlatec.app.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

/**
 * 单例，线程安全，使用gson时，可以用此类
 */
object GsonHolder {
    private val gson: Gson = GsonBuilder().serializeNulls().create()

    private val tolerantGsonLazy = lazy {
        GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues().create()
    }

    @JvmStatic
    fun <T> fromJsonElement(element: JsonElement?, clazz: Class<T>?): T? {
        if (element == null) {
            return null
        }
        return try {
            gson.fromJson(element, clazz)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
    }

    // 解析失败返回 null；遇到特殊浮点值等非法参数时改用宽松的 Gson 再试
    @JvmStatic
    fun <T> fromJson2(json: String?, clazz: Class<T>?): T? {
        var bean: T? = null
        if (!TextUtils.isEmpty(json) && clazz != null) {
            try {
               bean = gson.fromJson(json, clazz)
            } catch (e: JsonSyntaxException) {
                // ignored
            } catch (e: IllegalArgumentException) {
                try {
                    bean = getTolerantGson().fromJson(json, clazz)
                } catch (e2: Throwable) {
                    e2.printStackTrace()
                }
            }
        }
        return bean
    }

    @JvmStatic
    fun toJson2(obj: Any?): String {
        // A null object gives an empty string, not the JSON literal null.
        if (obj == null) {
            return ""
        }
        return try {
            gson.toJson(obj)
        } catch (e: IllegalArgumentException) {
            getTolerantGson().toJson(obj)
        }
    }

    @JvmStatic
    fun parseJsonArray(json: String?): JsonArray? {
        try {
            val parser = JsonParser()
            // Malformed text or a root that is not an array throws a RuntimeException here, so
            // callers get an empty JsonArray instead of null.
            return parser.parse(json).asJsonArray
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        return JsonArray()
    }

    @JvmStatic
    fun <T> parseList(json: String?, clazz: Class<T>?): ArrayList<T> {
        val objList = ArrayList<T>()
        if (TextUtils.isEmpty(json)) {
            return objList
        }
        try {
            // Parses into JsonObjects first, then maps each one with clazz. A JSON null yields a
            // null list, which orEmpty turns into no items. A failure partway through the loop
            // keeps the items already added.
            val type = object : TypeToken<ArrayList<JsonObject>>() {}.type
            val jsonObjList = gson.fromJson<ArrayList<JsonObject>>(json, type)
            for (jsonObj in jsonObjList.orEmpty()) {
                objList.add(gson.fromJson(jsonObj, clazz))
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return objList
    }

    fun getGson(): Gson {
        return gson
    }

    fun getTolerantGson(): Gson {
        return tolerantGsonLazy.value
    }
}
