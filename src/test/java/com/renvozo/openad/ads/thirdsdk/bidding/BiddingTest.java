/*
 * Exercises ConcurrentBidding and SerialBidding against fake ad networks that answer on the
 * Robolectric main looper. Each PricedAdn subclass fixes a price and a delay. Its
 * load3rdTemplateAd posts to the callback it was given either a SplashAdDataImpl carrying that
 * price or an error. schedule() wraps a network class into a ScheduleInfoImpl tied to one
 * bidding's own BiddingAdnCallback, and the tests fill that bidding's scheduleInfos with these
 * entries. run() then starts the bidding and pumps the looper until the BiddingCallback built by
 * into() stores a result.
 */
package com.renvozo.openad.ads.thirdsdk.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.openad.ads.splash.SplashAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnCallback;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.AdInitParams;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.bean.material.Priority;
import com.renvozo.openad.data.callback.CustomAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Concurrent bidding takes the highest price; serial bidding falls through to the next network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.renvozo.library.application.BaseApplication.class)
public class BiddingTest {

    /** A small ad network: answers on the main thread with its price, or with a failure when price < 0. */
    public abstract static class PricedAdn implements IAdn {
        abstract float price();

        /**
         * Milliseconds the answer is held back on the main looper; LateLowAdn raises it to 1000 so
         * that its bid arrives after HighAdn's.
         */
        long delay() { return 0; }

        @Override
        public void load3rdTemplateAd(final AdRequestParams params, final IAdnCallback callback) {
            // The answer is posted rather than given inline, so even at delay 0 nothing reaches
            // the callback until run() advances the paused main looper.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (price() < 0) {
                    callback.onError(params.getPriorityConfig(), new MeituAdException(-1, "no fill"));
                    return;
                }
                SplashAdDataImpl data = new SplashAdDataImpl();
                // The price travels as the ad data's eCPM level, and
                // concurrentBiddingPicksHighestPrice reads 50 back from it.
                data.setECPMLevel(price());
                callback.onLoad3rdSucc(params.getPriorityConfig(), data);
            }, delay());
        }

        @Override public int init(AdInitParams p) { return 0; }
        @Override public OnMonitEventListener getReportBean() { return null; }
        @Override public void loadNativeAd(AdRequestParams p, CustomAdListener l) { }
        @Override public void on3rdSdkSucc(IAdnData d) { }
        @Override public void on3rdSdkFail(MeituAdException e) { }
        @Override public void onSuccess(PriorityConfig c, IAdnData d) { }
        @Override public void onFailed(PriorityConfig c, MeituAdException e) { }
        @Override public void cancel(int code, String msg) { }
        @Override public void onTimeout() { }
    }

    public static class LowAdn extends PricedAdn { float price() { return 10; } }

    public static class HighAdn extends PricedAdn { float price() { return 50; } }

    public static class LateLowAdn extends LowAdn { long delay() { return 1000; } }

    public static class FailingAdn extends PricedAdn { float price() { return -1; } }

    private static ScheduleInfoImpl schedule(BaseBidding bidding, Class<?> adn, boolean serial) {
        // The Priority's third argument takes the serial flag, and the config's classpath is the
        // network's full class name, which the tests compare with getAdnClasspath() on the result.
        PriorityConfig config = new PriorityConfig(new Priority(adn.getSimpleName(), "pos", serial), adn.getName());
        AdRequestParams params = new AdRequestParams.Builder().build();
        params.setPriorityConfig(config);
        // BiddingAdnCallback is an inner class of BaseBidding, so each callback is created on, and
        // bound to, the bidding passed in.
        return new ScheduleInfoImpl(config, 1, params, bidding.new BiddingAdnCallback(), 1);
    }

    private static BiddingResult run(BaseBidding bidding, AtomicReference<BiddingResult> result) throws Exception {
        bidding.start();
        // Up to 200 rounds, each advancing 10 ms of looper time (about 2 s in all), stopping once
        // a result is stored; LateLowAdn's 1000 ms answer comes due after about 100 rounds.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return result.get();
    }

    private static BiddingCallback into(AtomicReference<BiddingResult> result) {
        return new BiddingCallback() {
            @Override public void onSuccess(BiddingResult r) { result.set(r); }
            // Failures are dropped, so a failed auction shows up as a null result from run().
            @Override public void onFailure(MeituAdException e) { }
        };
    }

    /** Runs one concurrent auction over the given networks, in that order. */
    private static BiddingResult runConcurrent(Class<?>... adns) throws Exception {
        AtomicReference<BiddingResult> result = new AtomicReference<>();
        ConcurrentBidding bidding = new ConcurrentBidding(into(result), null, 5000);
        // The list is filled directly, in argument order, with entries bound to this same bidding.
        bidding.scheduleInfos = new CopyOnWriteArrayList<>();
        for (Class<?> adn : adns) {
            bidding.scheduleInfos.add(schedule(bidding, adn, false));
        }
        return run(bidding, result);
    }

    @Test
    public void concurrentBiddingPicksHighestPrice() throws Exception {
        // FailingAdn's error does not decide the auction: HighAdn wins with its price of 50 over
        // LowAdn's 10.
        BiddingResult r = runConcurrent(LowAdn.class, HighAdn.class, FailingAdn.class);

        assertNotNull(r);
        assertEquals(HighAdn.class.getName(), r.getConfig().getAdnClasspath());
        assertEquals(50f, ((SplashAdDataImpl) r.getData()).getECPMLevel(), 0f);
    }

    @Test
    public void aBidThatNeverLedStillCountsAsTheBestLoser() throws Exception {
        // HighAdn answers at once and LateLowAdn 1000 ms later. The result still names HighAdn as
        // winner, yet reports 10, the late lower bid, as its eCPM level.
        BiddingResult r = runConcurrent(HighAdn.class, LateLowAdn.class);

        assertEquals(HighAdn.class.getName(), r.getConfig().getAdnClasspath());
        assertEquals(10, r.getEcpmLevel());
    }

    @Test
    public void serialBiddingFallsThroughOnFailure() throws Exception {
        AtomicReference<BiddingResult> result = new AtomicReference<>();
        SerialBidding bidding = new SerialBidding(into(result), null, 5000, 10000);
        bidding.scheduleInfos = new CopyOnWriteArrayList<>();
        bidding.scheduleInfos.add(schedule(bidding, FailingAdn.class, true));
        bidding.scheduleInfos.add(schedule(bidding, LowAdn.class, true));
        bidding.scheduleInfos.add(schedule(bidding, HighAdn.class, true));

        BiddingResult r = run(bidding, result);

        assertNotNull(r);
        // LowAdn wins even though HighAdn bids 50: after FailingAdn's error the serial bidding
        // takes the next network that fills, so list order beats price.
        assertEquals(LowAdn.class.getName(), r.getConfig().getAdnClasspath());
    }
}
