/*
 * Checks the third-party ad network adapters against the SDK classes on the classpath. Two tests
 * run BiddingManager.load with a single network in the MTSdkBean priority list, then pump the main
 * looper until the listener reports success or failure. The other two build an SDK listener or
 * adapter directly and fire its stored callbacks through reflection. In those, recordingAdn keeps
 * what the adapter hands to on3rdSdkSucc, and recording logs each reward listener call by method
 * name.
 */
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
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.renvozo.openad.ads.reward.RewardVideoAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.baidulib.adapters.RewardVideoAdAdapter;
import com.renvozo.openad.data.core.reward.RewardVideoAdData;
import com.renvozo.openad.toutiaolib.ToutiaoRewardVideoListener;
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

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
        // Both managers are initialised inside each test. The network name given to Initial here
        // is the same one the Priority below names.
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

        // The loop ends on failure, or once there is both a success and a child in container.
        // Success alone is not enough, because the view can be attached by later main-looper work.
        // At most 300 rounds with a 10 ms sleep each bounds the wait to roughly 3 s of sleeping.
        for (int i = 0; i < 300 && (success.get() == null || container.getChildCount() == 0) && failure.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNull(failure.get());
        assertNotNull(success.get());
        assertEquals(1, container.getChildCount());
        // The package prefix checks that the attached view came from that SDK, without naming its
        // class.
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
        // No container is passed for the banner; its view is reported through onAdShow instead.
        new BiddingManager().load(activity, null, new BannerAdListener() {
            @Override
            public void onSuccess(BannerAdData ad) {
                // Banner success hands over only the ad data, so the interaction listener is
                // attached here, and the loop below waits for onAdShow to fill shown.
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

    @Test
    public void toutiaoRewardIsGivenOnlyForAVerifiedWatch() throws Exception {
        List<Object> loaded = new ArrayList<>();
        TTRewardVideoAd ad = new TTRewardVideoAd();
        // The listener wraps the loaded ad and hands the result to recordingAdn's on3rdSdkSucc;
        // that object is then cast to RewardVideoAdDataImpl to attach the recording listener.
        new ToutiaoRewardVideoListener(recordingAdn(loaded), null).onRewardVideoAdLoad(ad);
        List<String> events = new ArrayList<>();
        ((RewardVideoAdDataImpl) loaded.get(0)).setRewardAdInteractionListener(recording(events));

        // Reads the private listener field that the wrapper set on the ad, so the test can play
        // the SDK's side of the calls.
        TTRewardVideoAd.RewardAdInteractionListener sdk = (TTRewardVideoAd.RewardAdInteractionListener) field(ad, "listener");
        // An unverified call must give nothing, so of these two calls only the verified one may
        // produce onReward, for a count of exactly one.
        sdk.onRewardVerify(false, 0, "", 0, "");
        sdk.onRewardVerify(true, 1, "coin", 0, "");
        // Runs anything the reward callbacks posted to the main looper before counting.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Collections.frequency(events, "onReward"));
    }

    @Test
    public void baiduRewardCachedBeforeItsLoadIsDeliveredOnce() throws Exception {
        List<Object> loaded = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardVideoAdAdapter adapter = new RewardVideoAdAdapter(
                new AdRequestParams.Builder().setActivity(activity).setAdPosId("bd_reward_pos").build(), recordingAdn(loaded));
        // loadAd creates the adapter's rewardVideoAd. The line below reaches that object's
        // listener through two field reads and fires download success before the load callback has
        // run.
        adapter.loadAd();
        // the video is cached before the SDK's posted onAdLoaded runs
        ((RewardVideoAd.RewardVideoAdListener) field(field(adapter, "rewardVideoAd"), "listener")).onVideoDownloadSuccess();
        // Running the posted onAdLoaded after the early download success must still hand exactly
        // one ad to on3rdSdkSucc.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, loaded.size());
    }

    /** An adn that keeps what the adapter hands to on3rdSdkSucc. */
    private static IAdn recordingAdn(List<Object> loaded) {
        // A dynamic proxy: every IAdn method returns null, and on3rdSdkSucc also keeps its first
        // argument in loaded.
        return (IAdn) Proxy.newProxyInstance(IAdn.class.getClassLoader(), new Class<?>[]{IAdn.class}, (proxy, method, args) -> {
            if (method.getName().equals("on3rdSdkSucc")) {
                loaded.add(args[0]);
            }
            return null;
        });
    }

    /**
     * The same proxy approach for the reward listener; storing method names lets tests count a
     * single callback with Collections.frequency.
     */
    private static RewardVideoAdData.RewardAdInteractionListener recording(List<String> events) {
        return (RewardVideoAdData.RewardAdInteractionListener) Proxy.newProxyInstance(RewardVideoAdData.class.getClassLoader(),
                new Class<?>[]{RewardVideoAdData.RewardAdInteractionListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so each name
     * must be declared there. setAccessible allows reading private fields.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
