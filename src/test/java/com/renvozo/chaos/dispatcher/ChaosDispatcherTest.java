/*
 * Checks that a dispatch URL which has expired is renewed through the callback handed to the
 * player. The mock server answers dispatch requests in queue order: first a body whose URL has ttl
 * 0, then one whose URL has ttl 600. The first dispatch returns the cdn-a URL. The second finds
 * that URL expired, calls the callback with HTTP code 403, and fetches the address the callback
 * returns, which yields the cdn-b URL. The test then checks the callback count, the reported code
 * and the order of requested paths.
 */
package com.renvozo.chaos.dispatcher;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.lib3.db.DatabaseHelper;
import com.lanlatec.ttmj.util.videocache.proxy.ProxyCacheFactory;
import com.renvozo.chaos.dispatcher.bean.FileBean;
import com.renvozo.chaos.http.DefaultHttpProvider;
import com.renvozo.chaos.player.CachedMediaPlayer;
import com.renvozo.chaos.player.PlayerSource;
import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChaosDispatcherTest {

    /**
     * One server per test instance: it is started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // The proxy comes from a static factory, and the database is closed through a static call.
        // Both are released after each test so the next test does not reuse them.
        ProxyCacheFactory.shutdown();
        DatabaseHelper.closeDatabase();
        server.shutdown();
    }

    private static String dispatchJson(String source, String cdn, int ttl) {
        return "{\"" + source + "\":{\"urls\":[{\"url\":\"" + cdn + "clip.mp4\",\"ttl\":" + ttl
                + ",\"url_prefix\":\"" + cdn + "\"}],"
                + "\"files\":[{\"filename\":\"clip.mp4\",\"codec\":\"H264\",\"resolution\":720,\"bitrate\":800}]}}";
    }

    @Test
    public void expiredDispatchUrlIsRenewedThroughThePlayersCallback() throws Exception {
        Context app = BaseApplication.getApplication();
        String source = server.url("/clip.mp4").toString();
        // The source is URL-encoded so its own "://" and "/" stay inside the url query parameter
        // instead of being read as part of the dispatch path.
        String dispatchUrl = server.url("/dispatch?url=" + URLEncoder.encode(source, "utf-8")).toString();
        final String renewedUrl = server.url("/dispatch2?url=" + URLEncoder.encode(source, "utf-8")).toString();
        // the first result's URL has a ttl of 0 (expired at once), the renewed one lives 10 minutes
        server.enqueue(new MockResponse().setBody(dispatchJson(source, "http://cdn-a.test/", 0)));
        // MockWebServer hands out queued responses in order whatever the path, so /dispatch
        // receives the cdn-a body and /dispatch2 the cdn-b body.
        server.enqueue(new MockResponse().setBody(dispatchJson(source, "http://cdn-b.test/", 600)));

        final List<Integer> renewCodes = new ArrayList<>();
        // Records the HTTP code reported for the expired URL and returns the renewed dispatch
        // address, which the dispatcher must fetch next.
        DispatchCallBack callBack = (request, httpCode) -> {
            renewCodes.add(httpCode);
            return new DispatchResult(renewedUrl);
        };
        // the player hands its callback on when it prepares the video
        CachedMediaPlayer player = new CachedMediaPlayer();
        player.setDispatcherCallback(callBack);
        HttpProxyCacheServer proxy = ProxyCacheFactory.getProxy(app, new File(app.getCacheDir(), "video"));
        player.prepareSource(app, proxy, new PlayerSource(source, null));

        Dispatcher dispatcher = ChaosDispatchers.createDispatcher(app, dispatchUrl);
        DefaultHttpProvider provider = new DefaultHttpProvider(app, null);
        // The first dispatch fetches /dispatch; its ttl-0 URL is still returned because it is the
        // answer just received.
        assertEquals("http://cdn-a.test/clip.mp4",
                dispatcher.dispatch(provider, null, new FileBean(), null).getUrl());

        // The short sleep makes sure the clock has moved past the moment the ttl-0 URL arrived, so
        // the next dispatch treats it as expired.
        Thread.sleep(5);
        // Expected path for this call: expired URL, then one callback with code 403, then a fetch
        // of renewedUrl, which returns the cdn-b URL.
        assertEquals("http://cdn-b.test/clip.mp4",
                dispatcher.dispatch(provider, null, new FileBean(), null).getUrl());
        assertEquals(1, renewCodes.size());
        assertEquals(403, (int) renewCodes.get(0));
        // takeRequest returns requests in arrival order, so these two lines fix /dispatch before
        // /dispatch2.
        assertEquals("/dispatch", server.takeRequest().getRequestUrl().encodedPath());
        assertEquals("/dispatch2", server.takeRequest().getRequestUrl().encodedPath());
    }
}
