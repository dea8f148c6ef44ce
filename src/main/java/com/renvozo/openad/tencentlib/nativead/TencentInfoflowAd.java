/*
 * Info-flow version of the shared native-ad loader. It wraps the converted MtUnionNativeAd in an
 * InfoflowAdDataImpl and routes that object's notify events back into the base class. Destroy
 * releases the SDK ad, onAdPre marks the ad prepared, and onBiddingFailed reports a failed bidding
 * result.
 */
package com.renvozo.openad.tencentlib.nativead;

import android.view.View;

import com.renvozo.openad.ads.infoflow.InfoflowAdDataImpl;
import com.renvozo.openad.ads.inner.listener.InfoFlowAdDataNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.data.bean.MtUnionNativeAd;

/**
 * 信息流广告
 */
public class TencentInfoflowAd extends TencentNativeAdBase {

  public TencentInfoflowAd(AdRequestParams params, IAdn adn) {
    super(params, adn);
  }

  @Override
  protected IAdnData createAdData(MtUnionNativeAd mtUnionNativeAd) {
    InfoflowAdDataImpl adDataImpl = new InfoflowAdDataImpl(mtUnionNativeAd);
    adDataImpl.setAdDataNotifyListener(
        new InfoFlowAdDataNotifyListener() {
          @Override
          public void onDestroy() {
            TencentInfoflowAd.this.destroyAd();
          }

          @Override
          public void render(View adView) {

          }

          @Override
          public void onAdPre(int type) {
            // Passes the type straight to onAdPrepared. A bidding result is reported only for the
            // first call, and exposure reporting stays blocked until some call arrives.
            TencentInfoflowAd.this.onAdPrepared(type);
          }

          @Override
          public void onBiddingFailed() {
            TencentInfoflowAd.this.reportBiddingFailed();
          }
    });
    return adDataImpl;
  }
}
