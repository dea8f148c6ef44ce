/*
 * Read-only view of a response's status code and its headers, either by key or all together.
 */
package com.lanlatec.ttmj.network.http.impl;

import java.util.List;
import java.util.Map;

public interface HttpResponseInfo {

    /**
     * 返回服务器端状态码
     */
    int getStatusCode();

    String getHeader(String key);

    Map<String, List<String>> getHeaders();
}
