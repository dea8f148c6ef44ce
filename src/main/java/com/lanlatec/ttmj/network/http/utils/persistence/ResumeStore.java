package com.lanlatec.ttmj.network.http.utils.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlatec.ttmj.StringDecoder;
import com.renvozo.library.application.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps, per download URL, the file's total length and the bytes already written, so that a download
 * can be resumed with a range request (RangeResumeInterceptor) and checked (FileDownloadCallback).
 * The two field names are the hidden ones its readers use.
 */
public class ResumeStore {
    private static final String KEY_TOTAL = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String KEY_OFFSET = StringDecoder.decode(new byte[]{}, new byte[]{});

    private final SharedPreferences.Editor editor;
    private final SharedPreferences prefs;

    public ResumeStore(Context context) {
        Context ctx = context != null ? context : BaseApplication.getApplication();
        prefs = ctx.getSharedPreferences(ResumeStore.class.getName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /** The saved state of url, or null when there is none. */
    public JSONObject load(String url) {
        String saved = prefs.getString(url, null);
        if (saved == null) {
            return null;
        }
        try {
            return new JSONObject(saved);
        } catch (JSONException e) {
            return null;
        }
    }

    public void save(String url, long total, long offset) {
        JSONObject state = new JSONObject();
        try {
            state.put(KEY_TOTAL, total);
            state.put(KEY_OFFSET, offset);
        } catch (JSONException e) {
            return;
        }
        editor.putString(url, state.toString()).apply();
    }

    public void remove(String url) {
        editor.remove(url).apply();
    }

    /** Writes the pending changes to disk before returning. */
    public void flush() {
        editor.commit();
    }
}
