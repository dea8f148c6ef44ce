/*
 * Reads the bid price from a Baidu ad object and reports a bidding win or loss back to it,
 * choosing by runtime type among NativeResponse, ExpressInterstitialAd, RewardVideoAd and
 * SplashAd. Both methods take a plain Object, so any other type, including null, is ignored
 * without error, and exceptions thrown by the SDK calls are swallowed.
 */
package com.renvozo.openad.baidulib.util;

import android.text.TextUtils;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;

/**
 * 用于竞价广告获取eCPM价格以及竞价结果上报
 */
public class BiddingUtil {

    /**
     * 获取ECPM价格
     */
    public static float getECPMLevel(Object object) {
        // Stays 0 when the object is of no known type, when the SDK returns null or empty text, or
        // when parsing fails.
        float ecpmLevel = 0;
        try {
            String ecpmLevelStr = "";
            if (object instanceof NativeResponse) {
                ecpmLevelStr = ((NativeResponse) object).getECPMLevel();
            } else if (object instanceof ExpressInterstitialAd) {
                ecpmLevelStr = ((ExpressInterstitialAd) object).getECPMLevel();
            } else if (object instanceof RewardVideoAd) {
                ecpmLevelStr = ((RewardVideoAd) object).getECPMLevel();
            } else if (object instanceof SplashAd) {
                ecpmLevelStr = ((SplashAd) object).getECPMLevel();
            }

            // TextUtils.isEmpty covers both null and empty; text such as "12.5" parses to 12.5f,
            // while non-numeric text throws before the assignment and leaves ecpmLevel at 0.
            if (!TextUtils.isEmpty(ecpmLevelStr)) {
                ecpmLevel = Float.parseFloat(ecpmLevelStr);
            }
        } catch (Exception e) {
            //ignore
        }

        return ecpmLevel;
    }

    /**
     * 上报竞价结果
     *
     * @param price    竞胜的价格
     * @param isResult 竞价的结果状态：success=true；fail=false；
     */
    public static void onBiddingResult(Object object, int price, boolean isResult) {
        // A win sends the price as its decimal string, so 150 becomes "150"; a loss always sends
        // the fixed code "203" and does not use price.
        try {
            if (object instanceof NativeResponse) {
                if (isResult) {
                    ((NativeResponse) object).biddingSuccess(String.valueOf(price));
                } else {
                    ((NativeResponse) object).biddingFail("203");
                }
            } else if (object instanceof ExpressInterstitialAd) {
                if (isResult) {
                    ((ExpressInterstitialAd) object).biddingSuccess(String.valueOf(price));
                } else {
                    ((ExpressInterstitialAd) object).biddingFail("203");
                }
            } else if (object instanceof RewardVideoAd) {
                if (isResult) {
                    ((RewardVideoAd) object).biddingSuccess(String.valueOf(price));
                } else {
                    ((RewardVideoAd) object).biddingFail("203");
                }
            } else if (object instanceof SplashAd) {
                if (isResult) {
                    ((SplashAd) object).biddingSuccess(String.valueOf(price));
                } else {
                    ((SplashAd) object).biddingFail("203");
                }
            }
        } catch (Exception e) {
            //ignore
        }

    }
}
