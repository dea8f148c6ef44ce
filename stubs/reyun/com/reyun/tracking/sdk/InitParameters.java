/*
 * Stand-in for Reyun TrackingIO's init parameters (com.reyun.tracking.sdk.InitParameters, not served).
 */
package com.reyun.tracking.sdk;

public class InitParameters {
    public String appKey;
    public String channelId;
    public String oaid;
}
