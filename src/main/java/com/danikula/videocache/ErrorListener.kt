/*
 * Callback contract for reporting a Throwable raised during cache work.
 */
package com.danikula.videocache

import org.jetbrains.annotations.NotNull

interface ErrorListener {
    fun onError(@NotNull throwable: Throwable)
}
