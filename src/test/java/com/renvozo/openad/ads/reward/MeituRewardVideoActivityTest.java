/*
 * Drives the own reward ad from showRewardVideoAd into MeituRewardVideoActivity with a paused main
 * looper, so time advances only when the test idles it. setUp registers a 5000 ms video with
 * ShadowMediaPlayer for the mock server URL and launches the activity from the Intent the ad
 * started. It then hands the player's TextureView a surface. RecordingListener writes each
 * callback as a short tag into events, and both tests read that list: one follows the countdown to
 * the reward, the other the close dialog's two answers.
 */
package com.renvozo.openad.ads.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.renvozo.openad.ads.reward.model.RewardAdModel;
import com.renvozo.openad.ads.reward.module.player.widget.MTRewardPlayerView;
import com.renvozo.openad.ads.reward.view.MeituRewardVideoActivity;
import com.renvozo.openad.data.R;
import com.renvozo.openad.data.MeituAdManager;
import com.renvozo.openad.data.bean.MTSdkInitParams;
import com.renvozo.openad.data.core.reward.RewardVideoAdData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/**
 * An own reward ad, once loaded and shown, plays in MeituRewardVideoActivity: the countdown runs,
 * the end of the video gives the reward, and the close button asks whether to give it up.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = com.renvozo.library.application.BaseApplication.class)
public class MeituRewardVideoActivityTest {
    /**
     * The clip length given to ShadowMediaPlayer; advancing the clock by this much carries
     * playback past its end.
     */
    private static final int VIDEO_MS = 5000;
    /**
     * Written by RecordingListener and read by the tests. JUnit builds a new test object per
     * method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private MockWebServer server;
    private ActivityController<MeituRewardVideoActivity> controller;

    @Before
    public void setUp() throws Exception {
        MeituAdManager.init(new MTSdkInitParams.Builder().setContext(ApplicationProvider.getApplicationContext())
                .setAuthid("auth").setAppKey("key").setAppSecret("secret").build());
        server = new MockWebServer();
        server.start();
        String videoUrl = server.url("/reward/ad.mp4").toString();
        // MediaInfo(duration, preparationDelay): 5000 ms of video, prepared with no delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0);
        // The media is registered under both data-source forms, plain and with null headers, so
        // the lookup matches whichever setDataSource overload the player calls.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl, null), info);

        RewardAdModel model = new RewardAdModel(videoUrl, null, 1, "", "", null, null, "Open", null, "Title", "Description");
        RewardVideoAdDataImpl ad = new RewardVideoAdDataImpl(model, 1);
        ad.setRewardAdInteractionListener(new RecordingListener());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The ad starts the reward screen through host. Robolectric records that Intent instead of
        // launching it, so the next line takes it and the controller builds the screen from it.
        ad.showRewardVideoAd(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MeituRewardVideoActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MeituRewardVideoActivity.class, intent).setup();
        // the host's part: the window hands the video's TextureView its surface
        TextureView texture = findTexture(controller.get().getWindow().getDecorView());
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // The paused looper runs nothing on its own, so this runs the work queued by setup and by
        // the surface callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void countsDownAndRewardsWhenPlaybackCompletes() {
        Activity activity = controller.get();
        // 1500 ms into the 5000 ms clip leaves 3500 ms. Depending on rounding and tick timing that
        // shows as "3s" or "4s", which the 1-4 pattern accepts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        View countDown = activity.findViewById(R.id.view_count_down_close);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        String shown = ((TextView) activity.findViewById(R.id.text_count_down)).getText().toString();
        assertTrue(shown, shown.matches("[1-4]s"));
        assertFalse(events.contains("reward"));

        // This moves the clock from 1500 ms to 6500 ms, past the 5000 ms end, so completion and
        // the reward fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VIDEO_MS));

        assertTrue(events.toString(), events.contains("complete"));
        assertTrue(events.toString(), events.contains("reward"));
        assertEquals(View.GONE, countDown.getVisibility());
    }

    @Test
    public void closeDialogKeepsOrEndsPlayback() {
        Activity activity = controller.get();
        MTRewardPlayerView player = activity.findViewById(R.id.reward_video);
        // Advancing into the clip first means playback is running before close is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(player.isPlaying());

        // Tapping close pauses playback and shows a confirm dialog; idle() runs the work that
        // click posted.
        activity.findViewById(R.id.image_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // text_ok keeps watching, so playback resumes.
        confirm.findViewById(R.id.text_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("kept playing", player.isPlaying());

        activity.findViewById(R.id.image_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently shown dialog, so this is the second dialog,
        // not confirm.
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotNull(second);
        // text_cancel gives up: the listener gets onSkip, no reward is given, and the activity
        // finishes.
        second.findViewById(R.id.text_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("skip"));
        assertFalse(events.contains("reward"));
        assertTrue("reward screen closed", activity.isFinishing());
    }

    /**
     * Depth-first search of the view tree that returns the first TextureView found, or null if
     * there is none.
     */
    private static TextureView findTexture(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = findTexture(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * An inner class, so it can append to the test's events. Each callback adds a fixed tag, and
     * onError also adds its code.
     */
    private class RecordingListener implements RewardVideoAdData.RewardAdInteractionListener {
        @Override public void onAdShow() { events.add("show"); }
        @Override public void onError(int code, String message) { events.add("error " + code); }
        @Override public void onAdClose() { events.add("close"); }
        @Override public void onVideoComplete() { events.add("complete"); }
        @Override public void onVideoCached() { events.add("cached"); }
        @Override public void onReward() { events.add("reward"); }
        @Override public void onVideoPrepared() { events.add("prepared"); }
        @Override public void onRewardVideoClicked() { events.add("click"); }
        @Override public void onSkip() { events.add("skip"); }
    }
}
