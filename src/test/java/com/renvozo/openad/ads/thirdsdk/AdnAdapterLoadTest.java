package com.renvozo.openad.ads.thirdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.FeedNativeView;
import com.renvozo.openad.ads.ThirdSDKManager;
import com.renvozo.openad.ads.thirdsdk.bean.BaseAdResponseBean;
import com.renvozo.openad.ads.thirdsdk.bidding.BiddingManager;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.MeituAdManager;
import com.renvozo.openad.data.bean.MTSdkInitParams;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.adn.Initial;
import com.renvozo.openad.data.bean.material.MTSdkBean;
import com.renvozo.openad.data.bean.material.Priority;
import com.renvozo.openad.data.callback.BannerAdListener;
import com.renvozo.openad.data.callback.SplashAdListener;
import com.renvozo.openad.data.core.banner.BannerAdData;
import com.renvozo.openad.data.core.splash.SplashAdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A load through the bidding with one configured ad network reaches that network's adapter over
 * its SDK stand-in and ends in the listener's onSuccess with the adapter's view: a Toutiao splash
 * (waterfall side) shows its view in the container; a Baidu banner (bidding side) shows its view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.renvozo.library.application.BaseApplication.class)
public class AdnAdapterLoadTest {

    @Test
    public void splashLoadWithConfiguredAdnEndsInSuccessWithItsView() throws Exception {
        MeituAdManager.init(new MTSdkInitParams.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setAuthid("auth").setAppKey("key").setAppSecret("secret").build());
        ThirdSDKManager.getInstance().init(new ArrayList<>(Collections.singletonList(
                new Initial("toutiao", "tt_app", "tt_secret"))), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        AtomicReference<SplashAdData> success = new AtomicReference<>();
        AtomicReference<MeituAdException> failure = new AtomicReference<>();
        MTSdkBean sdkBean = new MTSdkBean(Collections.singletonList(new Priority("toutiao", "tt_splash_pos", true)), 1, 3000);
        new BiddingManager().load(activity, container, new SplashAdListener() {
            @Override
            public void onSuccess(SplashAdData ad) {
                success.set(ad);
            }

            @Override
            public void onAdLoadFailed(MeituAdException e) {
                failure.set(e);
            }
        }, BaseAdResponseBean.AdKind.Splash, sdkBean, new MtAdSlot.Builder("splash_pos").build(), 3000, null,
                BaseAdResponseBean.RenderType.TemplateRender);

        for (int i = 0; i < 300 && (success.get() == null || container.getChildCount() == 0) && failure.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNull(failure.get());
        assertNotNull(success.get());
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0).getClass().getName().startsWith("com.bytedance.sdk.openadsdk."));
    }

    @Test
    public void bannerLoadWithConfiguredBaiduEndsInSuccessWithItsView() throws Exception {
        MeituAdManager.init(new MTSdkInitParams.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setAuthid("auth").setAppKey("key").setAppSecret("secret").build());
        ThirdSDKManager.getInstance().init(new ArrayList<>(Collections.singletonList(
                new Initial("baidu", "bd_app", "bd_secret"))), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AtomicReference<View> shown = new AtomicReference<>();
        AtomicReference<MeituAdException> failure = new AtomicReference<>();
        MTSdkBean sdkBean = new MTSdkBean(Collections.singletonList(new Priority("baidu", "bd_banner_pos", false)), 1, 3000);
        new BiddingManager().load(activity, null, new BannerAdListener() {
            @Override
            public void onSuccess(BannerAdData ad) {
                ad.setBannerInteractionListener(new BannerAdData.BannerInteractionListener() {
                    @Override public void onAdShow(View contentView) { shown.set(contentView); }
                    @Override public void onAdClick(View contentView) { }
                    @Override public void onClose() { }
                });
            }

            @Override
            public void onAdLoadFailed(MeituAdException e) {
                failure.set(e);
            }
        }, BaseAdResponseBean.AdKind.Banner, sdkBean, new MtAdSlot.Builder("banner_pos").build(), 3000, null,
                BaseAdResponseBean.RenderType.TemplateRender);

        for (int i = 0; i < 300 && shown.get() == null && failure.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNull(failure.get());
        assertTrue(shown.get() instanceof FeedNativeView);
    }
}
