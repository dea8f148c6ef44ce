package com.renvozo.chaos.dispatcher;

import com.renvozo.chaos.dispatcher.bean.RenewRequest;

/**
 * Renews a signed dispatch URL that the server refused (httpCode); the result holds the new URL.
 */
public interface DispatchCallBack {

    DispatchResult renew(RenewRequest request, int httpCode);
}
