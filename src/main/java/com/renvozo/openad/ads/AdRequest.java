/*
 * Runs one ad bid request for a slot and reports the outcome to a Callback2. execute checks its
 * inputs and the SDK switch from SdkSettings, then hands the slot to the data fetcher. A non-null
 * bid goes to onCompleted. A null bid, a fetch error or a disabled switch goes to onFailed, and
 * any other exception is first wrapped in the SDK exception type.
 */
package com.renvozo.openad.ads;

import android.content.Context;

import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass.SdkBidResponse;
import com.renvozo.openad.data.http.BidResponseCallback;
import com.renvozo.openad.data.http.MeituAdDataFetcher;
import com.renvozo.openad.data.internal.SdkSettings;

/**
 * 请求广告Bid的类，包装了 {@link MeituAdDataFetcher}的数据请求功能。
 */
public class AdRequest {

    private Context context;
    private MtAdSlot slot;
    /**
     * May be null; both notify methods check it, so a request without a callback runs without
     * reporting anything.
     */
    private Callback2 callback;

    public AdRequest(Context context, MtAdSlot slot, Callback2 callback) {
        this.context = context;
        this.slot = slot;
        this.callback = callback;
    }

    private void notifyCompleted(SdkBidResponse bid) {
        if (callback != null) {
            callback.onCompleted(bid);
        }
    }

    private void notifyFailed(Exception e) {
        if (callback != null) {
            // An exception that is already the SDK type passes through as is, so its code, e.g.
            // -11 or 2004, reaches the caller.
            MeituAdException ex = e instanceof MeituAdException ? (MeituAdException) e : new MeituAdException(e);
            callback.onFailed(ex);
        }
    }

    public void execute() {
        // Missing inputs only log and return, so neither callback method is called; callers that
        // need a failure must check these inputs themselves.
        if (context == null || slot == null) {
            LogUtils.flow("Context and MtAdSlot not be null.");
            return;
        }
        SdkSettings sdkSettings = SdkSettings.getInstance(context);
        boolean sdkSwitchOn = sdkSettings.isSdkSwitchOn();
        // A disabled switch fails with code -11 before any fetch is started.
        if (!sdkSwitchOn) {
            notifyFailed(new MeituAdException(-11, "MTSdkBean DISABLE."));
            return;
        }
        MeituAdDataFetcher.loadAdData(context,slot , new BidResponseCallback() {
            @Override
            public void onSuccess(SdkBidResponse bid) {
                if (LogUtils.isEnabled)
                    LogUtils.d("onLoadCompleted." + "bid:" + (bid == null));
                // A successful fetch with no bid becomes failure 2004, so onCompleted only ever
                // receives a non-null bid.
                if (bid != null) {
                    notifyCompleted(bid);
                } else {
                    notifyFailed(new MeituAdException(2004, "Ad data is null."));
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (LogUtils.isEnabled)
                    LogUtils.d("onLoadFailed." + "e:" + (e == null ? "null" : e.toString()));
                notifyFailed(e);
            }
        });
    }

    public interface Callback2 {
        void onCompleted(SdkBidResponse bid);

        void onFailed(MeituAdException e);
    }
}
