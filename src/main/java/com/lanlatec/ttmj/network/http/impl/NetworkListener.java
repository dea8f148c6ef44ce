/*
 * Receives tagged error, progress and connection events, with the peer address and port on
 * connect.
 */
package com.lanlatec.ttmj.network.http.impl;

import java.net.InetAddress;

public interface NetworkListener {
    void onError(String tag, Exception e);
    void onProgress(String tag, float progress);
    void onConnected(String tag, InetAddress ipAddress, int port);
}
