package com.evdezo;

/**
 * A range request handed to the proxy cache's parameters (ProxyCacheParams); nothing reads it yet.
 */
public class HttpRangeRequest {
}
