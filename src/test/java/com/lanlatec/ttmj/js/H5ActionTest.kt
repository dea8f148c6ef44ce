/*
 * Sends one JSON call through H5Action.nativeCall and checks the resulting entry in the host's
 * headers map: the page URL mapped to the handler name. Page implements H5Host with fixed values,
 * and only getUrl and getHeaders carry data. getActivity throws, so any path that needs an
 * activity would fail the test. The bridge holds the page through a WeakReference, while the test
 * keeps a strong reference to it.
 */
package com.lanlatec.ttmj.js

import android.os.Looper
import com.google.gson.JsonObject
import com.lanlatec.ttmj.js.entity.H5ShareEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class H5ActionTest {

    /** The page's side of the bridge, as WebViewActivity keeps it. */
    private class Page : H5Host {
        /**
         * back is what getHeaders returns, so anything the bridge writes there is read back by the
         * assertion.
         */
        val back = HashMap<String, String>()
        override fun getActivity() = throw UnsupportedOperationException()
        override fun getTitleView() = null
        override fun getUrl() = "https://page.test/a"
        override fun getCloseParams() = HashMap<String, String>()
        override fun getHeaders() = back
        override fun getExtras() = HashMap<String, String>()
        override fun callJs(method: String, jsonObject: JsonObject) {}
        override fun reload() {}
        override fun share(shareEntity: H5ShareEntity) {}
    }

    @Test
    fun h5CallReachesItsNativeHandler() {
        val page = Page()
        // scheme names are hidden (empty): the first handler, "register a back handler", takes the call
        H5Action(WeakReference(page)).nativeCall("""{"scheme":"","handler":"onBack","params":""}""")
        // Work the bridge posts to the main thread runs here, before the map is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(mapOf("https://page.test/a" to "onBack"), page.back)
    }
}
