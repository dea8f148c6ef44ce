/*
 * Lists three integer environment codes that exist only in source and are dropped at compile time.
 */
package com.renvozo.openad.data.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MtUnionAdEnvironment {
    int ONLINE = 1;
    int PRE = 2;
    int DAILY = 3;
}
