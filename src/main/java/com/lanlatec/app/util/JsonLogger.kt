/*
 * Pretty-prints JSON text and writes it to the Android log one line per entry, between a start and
 * an end marker line. Object or array text is indented four spaces, and text that fails to parse
 * is logged unchanged. When SettingsLoader.debugEnabled is false, a single verbose line is logged
 * and nothing else happens. Every info line also requires Logger.enabled.
 */
package com.lanlatec.app.util

import android.util.Log
import com.lanlatec.ttmj.StringDecoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonLogger {
    /**
     * Read once when the object initializes; it is used both to join the tag to the text and to
     * split the result.
     */
    private val lineSeparator: String? = System.getProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()))

    fun logJson(jsonOrRaw: String, tag: String) {
        val logTag = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        if (!SettingsLoader.debugEnabled) {
            Log.v(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }

        // Pretty-print objects and arrays; anything unparsable is logged as is
        val formattedText = try {
            when {
                jsonOrRaw.startsWith(StringDecoder.decode(byteArrayOf(), byteArrayOf())) -> JSONObject(jsonOrRaw).toString(4)
                jsonOrRaw.startsWith(StringDecoder.decode(byteArrayOf(), byteArrayOf())) -> JSONArray(jsonOrRaw).toString(4)
                else -> jsonOrRaw
            }
        } catch (e: JSONException) {
            // Malformed JSON falls back to the raw input rather than failing.
            jsonOrRaw
        }

        logIfEnabled(logTag, true)

        // Putting the tag first makes it the first logged line of the block.
        val logContent = "$tag$lineSeparator$formattedText"
        // Splitting turns every pretty-printed line into its own log entry.
        logContent.split(lineSeparator!!)
            .forEach {
                if (Logger.enabled) {
                    Log.i(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + it)
                }
            }

        logIfEnabled(logTag, false)
    }

    /**
     * isStart only chooses which marker line is written. Both branches are skipped when
     * Logger.enabled is false.
     */
    private fun logIfEnabled(tag: String, isStart: Boolean) {
        if (isStart) {
            if (Logger.enabled) {
                Log.i(tag,  StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }
        } else {
            if (Logger.enabled) {
                Log.i(tag,  StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }
        }
    }
}
