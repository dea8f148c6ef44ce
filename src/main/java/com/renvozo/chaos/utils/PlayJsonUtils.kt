/*
 * Writes vid, dispatch URL and play-from values into a caller's JSONObject under fixed keys,
 * changing it in place.
 */
package com.renvozo.chaos.utils

import org.json.JSONObject

object PlayJsonUtils {

    private const val VID_KEY = "vid"
    private const val DISPATCH_URL_KEY = "server_dispatch_url"
    private const val PLAY_FROM_KEY = "app_play_from"

    @JvmStatic
    fun putPlayFrom(json: JSONObject, playFrom: Int) {
        // put replaces any value already stored under the key.
        json.put(PLAY_FROM_KEY, playFrom)
    }

    @JvmStatic
    fun putDispatchUrl(json: JSONObject, dispatchUrl: String) {
        json.put(DISPATCH_URL_KEY, dispatchUrl)
    }

    @JvmStatic
    fun putVid(json: JSONObject, vid: String) {
        json.put(VID_KEY, vid)
    }
}
