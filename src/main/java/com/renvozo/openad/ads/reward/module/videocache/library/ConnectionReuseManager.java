/*
 * Holds at most one spare HTTP connection for reuse. takeConnection empties the slot on every
 * call. It hands the connection out only for a read starting at offset 0, and only if the
 * connection is still open and answered 200 or 206. Every other connection it finds is
 * disconnected. replaceConnection stores a new connection, or clears the slot with null, and
 * disconnects the previous one.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import android.os.Looper;

import androidx.annotation.Nullable;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.HttpConnection;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.ThreadPools;
import com.renvozo.openad.common.util.LogUtils;

import java.net.HttpURLConnection;

public class ConnectionReuseManager {

    volatile private HttpConnection connection;

    @Nullable
    synchronized public HttpConnection takeConnection(int nowRangeStart) {
        HttpConnection connect = null;
        // Only a request from byte 0 can use the stored connection; for any other start the
        // connection is disconnected and dropped.
        if (nowRangeStart == 0) {
            connect = connection;
        } else {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
        connection = null;

        if (connect != null) {
            if (connect.isDisconnected()) {
                LogUtils.w("[videocache] ConnectionReuseManager get a disConnected Connection ... ");
                connect.disconnect();
                connect = null;
            }
        }

        if (connect != null) {
            if (connect.getResponseCode() != HttpURLConnection.HTTP_OK && connect.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                LogUtils.w("[videocache] ConnectionReuseManager get a old Connection , Response Code is " + connect.getResponseCode());
                connect.disconnect();
            } else {
                return connect;
            }
        }
        return null;
    }

    synchronized public void replaceConnection(HttpConnection newConnection) {
        if (this.connection != null) {
            // On the main thread the old connection is disconnected on a pool thread, which keeps
            // that work off the main thread; on other threads it is disconnected inline.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                final HttpConnection old = this.connection;
                ThreadPools.execute(new Runnable() {
                    @Override
                    public void run() {
                        old.disconnect(); //disconnect old connection
                    }
                });
            } else {
                this.connection.disconnect(); //disconnect old connection
            }
        }
        this.connection = newConnection;
    }

    public boolean hasConnection() {
        return connection != null;
    }
}
