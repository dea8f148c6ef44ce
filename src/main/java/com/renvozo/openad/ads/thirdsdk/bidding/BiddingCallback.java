package com.renvozo.openad.ads.thirdsdk.bidding;

import com.renvozo.openad.data.MeituAdException;

/**   定义竞价的结果 */
public interface BiddingCallback {
    /**  成功  */
    void onSuccess(BiddingResult result);
    /** 失败 */
    void onFailure(MeituAdException e);
}
