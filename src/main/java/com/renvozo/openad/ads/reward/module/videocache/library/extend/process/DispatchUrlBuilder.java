package com.renvozo.openad.ads.reward.module.videocache.library.extend.process;

import android.text.TextUtils;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Url keys for the dispatcher and the cache, plus the number and JSON helpers of the stats.
 */
public class DispatchUrlBuilder {

    /**
     * The url without its query, so signed addresses of one file share a key:
     * "http://h/a.mp4?sign=1" gives "http://h/a.mp4".
     */
    public static String generateKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int query = url.indexOf('?');
        return query >= 0 ? url.substring(0, query) : url;
    }

    /**
     * Dispatch host of a token address: the address up to its query.
     */
    public static String buildDispatchHost(String tokenUrl) {
        return generateKey(tokenUrl);
    }

    /**
     * Registration id of a target url (its key).
     */
    public static String build(String targetUrl) {
        return generateKey(targetUrl);
    }

    /**
     * Bytes per second; 0 when no time passed.
     */
    public static int calculateSpeed(long bytes, long durationMs) {
        if (durationMs <= 0) {
            return 0;
        }
        return (int) (bytes * 1000 / durationMs);
    }

    /**
     * [[first, second], ...]
     */
    public static <T> JSONArray listToJson(ArrayList<Pair<Integer, T>> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Pair<Integer, T> pair : list) {
                JSONArray item = new JSONArray();
                item.put(pair.first);
                item.put(pair.second);
                array.put(item);
            }
        }
        return array;
    }

    public static <T> JSONObject mapToJson(Map<String, T> map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, T> entry : map.entrySet()) {
                try {
                    Object value = entry.getValue();
                    object.put(entry.getKey(), value instanceof java.util.Collection ? new JSONArray((java.util.Collection<?>) value) : value);
                } catch (Exception ignored) {
                }
            }
        }
        return object;
    }
}
