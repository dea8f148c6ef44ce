/*
 * Stand-in for the Douyin open SDK (com.bytedance.ies.ugc.aweme:opensdk, not served): only the
 * members the app calls. There is no Douyin app on this host, so nothing is shared.
 */
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;

public interface DouYinOpenApi {
    boolean isAppInstalled();

    boolean isAppSupportShareToContacts();

    boolean isAppSupportShareToPublish();

    boolean isAppSupportShare();

    boolean share(Share.Request request);

    boolean shareToContacts(ShareToContact.Request request);

    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
