/*
 * Holds two shared Gson instances that both write null fields, plus helpers that convert JSON
 * text, trees and lists to objects and back, returning null or empty results instead of throwing
 * for most bad input. The strict instance is tried first; the tolerant one, which also writes
 * special float values, is used only after an IllegalArgumentException.
 */
package com.lanlatec.report.network

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

object GsonHolder {
    private val gson: Gson = GsonBuilder().serializeNulls().create()

    @get:JvmName("tolerantGsonLazy")
    private val tolerantGson by lazy {//同时可序列化 NaN 和无穷大
        return@lazy GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues().create()
    }


    @JvmStatic
    fun <T> fromJsonElement(element: JsonElement?, clazz: Class<T>?): T? {
        if (element == null) return null
        try {
            return getGson().fromJson(element, clazz)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            return null
        }
    }


    @JvmStatic
    fun <T> fromJsonString(json: String?, clazz: Class<T>?): T? {
        if (TextUtils.isEmpty(json) || clazz == null) return null
        // A JsonSyntaxException returns null silently; only an IllegalArgumentException is retried
        // with the tolerant instance, and a failure there is logged and also returns null.
        try {
            return getGson().fromJson(json, clazz)
        } catch (syntaxException: JsonSyntaxException) {
        } catch (illegalArgumentException: IllegalArgumentException) {
            try {
                return getTolerantGson().fromJson(json, clazz)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
        return null
    }


    @JvmStatic
    fun toJsonString(obj: Any?): String {
        if (obj == null) return ""
        var result: String
        try {
            // Gson rejects NaN or infinite Double and Float values with IllegalArgumentException,
            // so an object holding Double.NaN is written again by the tolerant instance, as NaN.
            result = getGson().toJson(obj)
        } catch (illegalArgumentException: IllegalArgumentException) {
            result = getTolerantGson().toJson(obj)
        }

        return result
    }

    @JvmStatic
    fun parseJsonArray(strJson: String?): JsonArray? {
        return try {
            // Input that isn't a JSON array, including null, empty text or an object, throws a
            // RuntimeException and yields a new empty JsonArray.
            JsonParser().parse(strJson).asJsonArray
        } catch (e: RuntimeException) {
            e.printStackTrace()
            JsonArray()
        }

    }

    @JvmStatic
    fun <T> fromJsonList(json: String?, clazz: Class<T>?): ArrayList<T> {
        val objList = arrayListOf<T>()
        if (TextUtils.isEmpty(json)) {
            return objList
        }
        try {
            val gson = getGson()
            // Reads the text as a list of objects, then converts each to T, so [{...},{...}] gives
            // two T values in order; a syntax error is logged and whatever was built so far is
            // returned.
            val listType = object : TypeToken<ArrayList<JsonObject>>() {

            }.type
            val jsonObjectList: List<JsonObject> = gson.fromJson(json, listType)
            for (jsonObject in jsonObjectList) {
                objList.add(gson.fromJson<T>(jsonObject, clazz))
            }
        } catch (syntaxException: JsonSyntaxException) {
            syntaxException.printStackTrace()
        }

        return objList
    }


    fun getGson(): Gson {
        return gson
    }

    fun getTolerantGson(): Gson {
        return tolerantGson
    }
}
