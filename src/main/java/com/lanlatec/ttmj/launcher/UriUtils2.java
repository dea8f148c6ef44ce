/*
 * Reads single query parameters from a Uri, swallowing any exception and returning null instead.
 */
package com.lanlatec.ttmj.launcher;

import android.net.Uri;

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.app.util.Logger;

/**
 * Uri相关工具类
 */
public class UriUtils2 {

	private static final String TAG = StringDecoder.decode(new byte[] {}, new byte[] {});
	/**
	 * The logging flag is read once, when the class loads.
	 */
	private static final boolean debugEnabled = Logger.enabled;

	private UriUtils2() {
	}

	public static String getQueryParam(Uri uri, String param) {
		try {
			// Android throws for non-hierarchical URIs and a null uri throws too; both end in the
			// catch and return null, as does a missing parameter.
			return uri.getQueryParameter(param);
		} catch (Throwable e) {
			if(debugEnabled)Logger.errorWithThrowable(TAG, StringDecoder.decode(new byte[] {}, new byte[] {}) + param, e);
		}
		return null;
	}


}
