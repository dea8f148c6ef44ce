package com.renvozo.chaos.http

/**
 * What the dispatcher needs to know about the network before it sends a request.
 */
interface HttpProvider {
    val isNetworkAvailable: Boolean
}
