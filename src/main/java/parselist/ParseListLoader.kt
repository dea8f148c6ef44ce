package parselist

import com.renvozo.library.dns.FastDns
import org.json.JSONObject

/**
 * Loads the domains FastDns resolves ahead: the app's asset "parselist.json", an object with the
 * arrays "Preloadlist" and "Whitelist".
 */
class ParseListLoader {

    class ParseList(var Preloadlist: MutableList<String>?, var Whitelist: MutableList<String>?)

    /** Null when FastDns has no config or the app ships no list. */
    fun load(): ParseList? {
        val application = FastDns.getInstance().getConfig()?.application ?: return null
        val text = try {
            application.assets.open(ASSET_NAME).bufferedReader().use { it.readText() }
        } catch (e: java.io.IOException) {
            return null
        }
        val json = JSONObject(text)
        return ParseList(list(json, "Preloadlist"), list(json, "Whitelist"))
    }

    private fun list(json: JSONObject, name: String): MutableList<String>? {
        val array = json.optJSONArray(name) ?: return null
        return MutableList(array.length()) { array.optString(it) }
    }

    companion object {
        private const val ASSET_NAME = "parselist.json"
    }
}
