package com.renvozo.schemetransfer.util;

import android.net.Uri;

/**
 * Link helpers of the scheme transfer. The sources name no rewrite rule for the transform, so the
 * link is handed on as received.
 */
public class UriUtils {

    public static Uri transformMTECScheme(Uri uri) {
        return uri;
    }
}
