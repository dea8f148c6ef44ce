/*
 * Stand-in for the Douyin open SDK (com.bytedance.ies.ugc.aweme:opensdk, not served): only the
 * members the app calls. There is no Douyin app on this host, so nothing is shared.
 */
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
}
