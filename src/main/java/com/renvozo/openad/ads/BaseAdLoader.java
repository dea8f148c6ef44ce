/*
 * Base for ad loaders that track one request at a time through a status field and leave result
 * handling to subclasses. load refuses while a request is executing. When the slot or SDK context
 * is missing, it fails at once with -2105. Otherwise it marks itself executing and runs an
 * AdRequest, whose callbacks set completed or failed before calling onAdLoaded or onAdFaild.
 */
package com.renvozo.openad.ads;

import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.SdkContext;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass.SdkBidResponse;

public abstract class BaseAdLoader {

    /**
     * Volatile so a status written by a request callback is visible to a later load call on any
     * thread.
     */
    protected volatile int mStatus;
    protected static final int STATUS_INITIAL = 0;
    protected static final int STATUS_EXECUTING = 1;
    protected static final int STATUS_COMPLETED = 2;
    protected static final int STATUS_FAILED = 3;

    {
        mStatus = STATUS_INITIAL;
    }


    public void load(MtAdSlot slot) {
        // Only an executing request blocks. After completion or failure, load may start a new
        // request.
        if (mStatus == STATUS_EXECUTING) {
            LogUtils.flow("already loading...");
            return;
        }
        // A request without a slot or an SDK context cannot start and is reported as failed.
        if (slot == null || SdkContext.getInstance().getContext() == null) {
            LogUtils.flow("Context and MtAdSlot not be null.");
            mStatus = STATUS_FAILED;
            onAdFaild(new MeituAdException(-2105, " null params."));
            return;
        }
        mStatus = STATUS_EXECUTING;

        AdRequest request = new AdRequest(SdkContext.getInstance().getContext(),
                slot,
                new AdRequest.Callback2() {
                    @Override
                    public void onCompleted(SdkBidResponse bid) {
                        mStatus = STATUS_COMPLETED;
                        onAdLoaded(bid);
                    }

                    @Override
                    public void onFailed(MeituAdException e) {
                        mStatus = STATUS_FAILED;
                        onAdFaild(e);
                    }
                });
        request.execute();
    }


    protected abstract void onAdLoaded(SdkBidResponse bid);

    protected abstract void onAdFaild(MeituAdException e);
}
