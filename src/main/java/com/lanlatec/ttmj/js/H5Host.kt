/*
 * Lists what a web page host must expose so bridge calls can reach its activity, title view,
 * request data, JavaScript callbacks, reload and sharing.
 */
package com.lanlatec.ttmj.js

import android.widget.TextView
import com.google.gson.JsonObject
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.js.entity.H5ShareEntity

interface H5Host {

    fun getActivity(): BaseActivity

    fun getTitleView(): TextView?

    fun getUrl(): String?

    fun getCloseParams(): HashMap<String, String>

    fun getHeaders(): HashMap<String, String>

    fun getExtras(): HashMap<String, String>

    /**
     * With no payload given, callJs sends an empty JSON object.
     */
    fun callJs(method: String, jsonObject: JsonObject = JsonObject())

    fun reload()

    fun share(shareEntity: H5ShareEntity)
}
