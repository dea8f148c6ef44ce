/*
 * Banner version of the shared native-ad loader. Once the base class has turned a loaded SDK ad
 * into an MtUnionNativeAd, this class wraps it in a BannerAdDataImpl. It then wires that object's
 * notify listener back to the base, so destroy, prepared and bidding-failed events from the banner
 * reach destroyAd, onAdPrepared and reportBiddingFailed.
 */
package com.renvozo.openad.tencentlib.nativead;

import android.view.View;

import com.renvozo.openad.ads.banner.BannerAdDataImpl;
import com.renvozo.openad.ads.inner.listener.BannerAdDataNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.data.bean.MtUnionNativeAd;

/**
 * banner广告
 */
public class TencentBannerAd extends TencentNativeAdBase {

  public TencentBannerAd(AdRequestParams params, IAdn adn) {
    super(params, adn);
  }

  @Override
  protected IAdnData createAdData(MtUnionNativeAd mtUnionNativeAd) {
    BannerAdDataImpl adDataImpl = new BannerAdDataImpl(mtUnionNativeAd);
    adDataImpl.setAdDataNotifyListener(
        new BannerAdDataNotifyListener() {
          @Override
          public void onDestroy() {
            // Releases the SDK ad held by the base loader. The same path is used when the
            // info-flow wrapper is destroyed.
            TencentBannerAd.this.destroyAd();
          }

          @Override
          public void render(View adView) {

          }

          @Override
          public void onAdPre(int type) {
            // Every call marks the ad as prepared, which unlocks exposure reporting, but only the
            // first call reports a bidding result.
            TencentBannerAd.this.onAdPrepared(type);
          }

          @Override
          public void onBiddingFailed() {
            TencentBannerAd.this.reportBiddingFailed();
          }
    });
    return adDataImpl;
  }
}
