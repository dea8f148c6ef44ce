/*
 * Source-only int constants naming the kinds of content that can be shared, numbered 1 for text
 * through 5 for video.
 */
package com.lanlatec.ttmj.social.content;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {
    int TEXT = 1;
    int PIC = 2;
    int WEBPAGE = 3;
    int MUSIC = 4;
    int VIDEO = 5;
}
