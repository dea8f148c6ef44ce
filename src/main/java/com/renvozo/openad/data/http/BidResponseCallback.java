package com.renvozo.openad.data.http;

import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass.SdkBidResponse;

/** The end of a bid request: the parsed answer or the failure. */
public interface BidResponseCallback {
    void onSuccess(SdkBidResponse bid);

    void onFailure(Exception e);
}
