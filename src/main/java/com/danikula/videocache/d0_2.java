package com.danikula.videocache;

/**
 * Status of the proxy server (k_2.p()): a is the number of preload tasks waiting or running.
 */
public class d0_2 {

    public final int a;

    public d0_2(int a) {
        this.a = a;
    }
}
