package com.renvozo.openad.data.http;

import android.content.Context;

import com.renvozo.openad.common.http.HttpClient;
import com.renvozo.openad.common.http.HttpResponse;
import com.renvozo.openad.common.http.ProtoRequestBody;
import com.renvozo.openad.common.http.ResponseCallback;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass.SdkBidResponse;

import java.io.IOException;

/**
 * Asks the ad server for a bid on one ad slot: the request is a protobuf SdkBidRequest, the answer
 * a protobuf SdkBidResponse. The server's address is hidden in this build, so the request ends in
 * onFailure.
 */
public class MeituAdDataFetcher {

    /** The ad server's bid address (hidden). */
    static String bidUrl = "";

    public static void loadAdData(Context context, MtAdSlot slot, final BidResponseCallback callback) {
        ProtoRequestBody body = new ProtoRequestBody(RequestBuilder2.getInstance().buildBidRequest(slot));
        HttpClient.requestWithRawBody(bidUrl, slot.getAdPositionId(), body, null, null, new ResponseCallback.DetailCallback() {
            @Override
            public Object parseResponse(HttpResponse response) throws IOException {
                return SdkBidResponse.parseFrom((byte[]) super.parseResponse(response));
            }

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess((SdkBidResponse) result);
                }
            }

            @Override
            public void onFailure(int code, String cause) {
                LogUtils.d("[MeituAdDataFetcher] bid request failed: " + code + ", " + cause);
                if (callback != null) {
                    callback.onFailure(new MeituAdException(code, cause));
                }
            }
        });
    }
}
