package com.danikula.videocache

/**
 * [Releasable] is abstraction for resources that should be closed.
 *
 */
interface Releasable {
    /**
     * Releases resources.
     */
    fun close()
}
