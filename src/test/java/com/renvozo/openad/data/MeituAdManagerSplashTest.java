/*
 * Drives the public splash API once, from MeituAdManager.init with placeholder credentials to
 * loadSplash into a FrameLayout, and checks which listener method ends the load. Either listener
 * method stores its argument and releases a one-count latch, so the test thread can block until
 * the asynchronous load reports back.
 */
package com.renvozo.openad.data;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.renvozo.openad.data.bean.MTSdkInitParams;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.callback.SplashAdListener;
import com.renvozo.openad.data.core.splash.SplashAdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Init, then a splash load into a container: with no ad server reachable (its address is hidden)
 * and no ad network configured, the load ends in onAdLoadFailed with a MeituAdException.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.renvozo.library.application.BaseApplication.class)
public class MeituAdManagerSplashTest {

    @Test
    public void splashLoadEndsInTheListener() throws Exception {
        // The context is the Robolectric application instance, of the BaseApplication class that
        // @Config names.
        MeituAdManager.init(new MTSdkInitParams.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setAuthid("auth").setAppKey("key").setAppSecret("secret").build());
        // setup() takes the Robolectric activity through its lifecycle to the resumed state, so
        // loadSplash gets a live Activity; the container is built on it but never added to a
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<MeituAdException> failure = new AtomicReference<>();
        AtomicReference<SplashAdData> success = new AtomicReference<>();
        MeituAdManager.getMtAdTemplate().loadSplash(new MtAdSlot.Builder("splash_pos").build(), new SplashAdListener() {
            @Override
            public void onSuccess(SplashAdData ad) {
                success.set(ad);
                done.countDown();
            }

            @Override
            public void onAdLoadFailed(MeituAdException e) {
                failure.set(e);
                done.countDown();
            }
        }, 3000, activity, container);

        // await returns false if neither listener method ran within 10 s, so a load that never
        // reports fails here instead of hanging the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(success.get());
        assertNotNull(failure.get());
    }
}
