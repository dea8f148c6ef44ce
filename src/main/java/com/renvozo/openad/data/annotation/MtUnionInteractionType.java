/*
 * Constants for how an ad click is handled: web page, download, deep link, or deep link with a
 * fallback.
 */
package com.renvozo.openad.data.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MtUnionInteractionType {
    int UN_KNOW = 0;
    int H5 = 1;
    int DOWNLOAD = 2;
    int DEEP_LINK = 3;
    int DEEP_LINK_THEN_H5 = 4;
    int DEEP_LINK_THEN_DOWNLOAD = 5;
}
