/*
 * Null-tolerant emptiness checks: a null collection or array counts as empty, just like one with
 * no elements.
 */
package com.renvozo.openad.common.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
