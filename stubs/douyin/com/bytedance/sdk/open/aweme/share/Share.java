/*
 * Stand-in for the Douyin open SDK (com.bytedance.ies.ugc.aweme:opensdk, not served): only the
 * members the app calls. There is no Douyin app on this host, so nothing is shared.
 */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;

public class Share {
    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public boolean shareToPublish;
    }
}
