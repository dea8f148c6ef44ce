/*
 * Constants for download progress states, from idle through downloaded and installed, checked only
 * in source.
 */
package com.renvozo.openad.data.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MtUnionDownloadStatus {
    int IDLE = 0;
    int PROGRESS_CHANGED = 1;
    int DOWNLOADED = 2;
    int INSTALLED = 3;
    int UNKNOW = 4;
}
