/*
 * Constants for the kind of creative an ad shows: video, one image, three images or a small image.
 */
package com.renvozo.openad.data.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MtUnionMaterialType {
    int VIDEO = 1;
    int SINGLE_IMG = 2;
    int THREE_IMG = 3;
    int VIDEO_SDK = 4;
    int SMALL_IMG = 5;
}
