package com.danikula.videocache;

/**
 * Preload task handed to k_2.v: the video URL, an optional listener, the number of bytes to load
 * ahead (i), a duration limit (m, -1 for none), a priority (l) and the number of tries (k).
 */
public class v_2 {

    final String url;
    e_2 listener;
    long maxBytes = -1;
    int durationLimit = -1;
    int priority;
    int retries = 1;

    public v_2(String url) {
        this.url = url;
    }

    public void j(e_2 listener) {
        this.listener = listener;
    }

    public void i(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    public void m(int durationLimit) {
        this.durationLimit = durationLimit;
    }

    public void l(int priority) {
        this.priority = priority;
    }

    public void k(int retries) {
        this.retries = retries;
    }
}
