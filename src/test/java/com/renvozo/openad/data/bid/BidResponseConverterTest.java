/*
 * Builds one protobuf SdkBidResponse by hand and sends it down two paths:
 * ConvertUtils.convert2BaseAdModel, which gives a BaseAdResponseBean, and
 * BidResponseConverter.loadAd, which hands InfoFlowAdData to a listener. Both results are checked
 * against the creative fields set in the builder: title, description, image url and landing url.
 */
package com.renvozo.openad.data.bid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.renvozo.openad.ads.thirdsdk.bean.BaseAdResponseBean;
import com.renvozo.openad.common.util.ConvertUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.bean.MtUnionNativeAd;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass.SdkBidResponse;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass.SdkBidResponse.Impression;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta;
import com.renvozo.openad.data.callback.InfoFlowAdListener;
import com.renvozo.openad.data.core.infoflow.InfoFlowAdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** A bid answer without a network list is the wrapper's own ad: turned into its model and ad data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.renvozo.library.application.BaseApplication.class)
public class BidResponseConverterTest {

    @Test
    public void bidResponseBecomesAdData() {
        // Only the fields the asserts read are set, plus one click tracking url under the native
        // monitor; the image is 720 by 1280.
        SdkBidResponse bid = SdkBidResponse.newBuilder()
                .setRequestId("req1")
                .setImpression(Impression.newBuilder()
                        .setAdId("ad1").setAdKind(1).setAdType("44")
                        .setAdTarget(Impression.AdTarget.LANDING)
                        .setCreative(MaterialMeta.newBuilder()
                                .setTitle("Title").setDescription("Desc").setButtonText("Go")
                                .setLandingUrl("https://landing.test/")
                                .setImage(MaterialMeta.Image.newBuilder().setUrl("https://img.test/a.jpg").setWidth(720).setHeight(1280))
                                .setMonitor(MaterialMeta.Monitor.newBuilder()
                                        .setNative(MaterialMeta.TrackUrl.newBuilder().addClickUrl("https://track.test/c")))))
                .build();

        // Conversion reads the impression's ad id, its target and the creative's image.
        BaseAdResponseBean model = ConvertUtils.convert2BaseAdModel(bid);
        assertNotNull(model);
        assertFalse(model.hasPriorityList());
        assertEquals("ad1", model.getAdId());
        // The LANDING ad target comes out as target mode 1 in the model.
        assertEquals(1, model.getTargetMode());
        assertEquals("https://img.test/a.jpg", model.getSingleImage().getUrl());

        AtomicReference<InfoFlowAdData> loaded = new AtomicReference<>();
        // The result is read right after loadAd returns, with no wait, so this test expects
        // onSuccess to run before loadAd returns; otherwise loaded.get() would be null at the next
        // read.
        new BidResponseConverter(bid).loadAd(new InfoFlowAdListener() {
            @Override public void onSuccess(InfoFlowAdData ad) { loaded.set(ad); }
            // A load failure is ignored here and surfaces only as a NullPointerException when the
            // null result is read below.
            @Override public void onAdLoadFailed(MeituAdException e) { }
        });
        // The native ad wraps the same creative: the title, description, single picture and
        // landing url equal the builder's values.
        MtUnionNativeAd ad = loaded.get().getMtUnionNativeAd();
        assertEquals("Title", ad.getTitle());
        assertEquals("Desc", ad.getDescription());
        assertEquals("https://img.test/a.jpg", ad.getSinglePicUrl());
        assertEquals("https://landing.test/", ad.getLandingUrl());
    }
}
