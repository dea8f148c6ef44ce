/*
 * Wraps Objects.requireNonNull and IllegalArgumentException checks so callers can validate an
 * argument and get it back in one expression.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import java.util.Objects;

/**
 * 用于检查是否为空
 */
public final class Preconditions2 {

    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        return Objects.requireNonNull(reference, errorMessage);
    }

    static void checkArgument(boolean b) {
        if (!b) {
            throw new IllegalArgumentException();
        }
    }

    static void checkArgument(boolean b, String errorMessage) {
        if (!b) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static void checkNotNullElements(Object... objects) {
        // Throws NullPointerException at the first null element. A null varargs array also throws
        // when it is iterated.
        for (Object object : objects) {
            checkNotNull(object);
        }
    }

}
