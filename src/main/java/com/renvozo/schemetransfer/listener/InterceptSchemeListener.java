package com.renvozo.schemetransfer.listener;

import android.net.Uri;

/**
 * Sees every link before the processors; returning true ends the transfer.
 */
public interface InterceptSchemeListener {

    boolean onInterceptScheme(Uri uri);
}
