/*
 * Runs the reward video's ProxyController against a MockWebServer that serves a 300 KiB seeded
 * random file and honours one "bytes=start-[end]" Range. setUp initialises CacheManager with the
 * Java HTTP connection factory, then builds the controller over a test cache directory; tearDown
 * shuts the controller down before the server. Two tests read through the proxy URL with
 * HttpURLConnection and compare bytes. The third only inspects the query of the request that
 * ChaosDispatcher sends.
 */
package com.renvozo.openad.ads.reward;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.renvozo.openad.ads.reward.module.videocache.library.ProxyController;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.CacheManager;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.JavaHttpConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.ChaosDispatcher;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.FileBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The reward video's local proxy: serves a file from its source through 127.0.0.1, keeps it in the
 * slice cache, and answers ranges.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.renvozo.library.application.BaseApplication.class)
public class RewardVideoProxyTest {
    /**
     * 300 * 1024 = 307200 bytes, filled in setUp.
     */
    private final byte[] video = new byte[300 * 1024];
    private MockWebServer server;
    private ProxyController controller;

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same bytes on every run, so a failure can be reproduced.
        new Random(7).nextBytes(video);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Without a usable Range the whole body is served: bytes 0 to 307199 with status
                // 200.
                int start = 0;
                int end = video.length - 1;
                String range = request.getHeader("Range");
                // Only the first "bytes=" spec is honoured, and a header that does not match
                // counts as no range. For example, "bytes=100000-" gives start 100000 and an empty
                // second group, so end stays 307199.
                Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
                boolean partial = m != null && m.find();
                if (partial) {
                    start = Integer.parseInt(m.group(1));
                    // An end beyond the file is clamped to the last byte.
                    if (!m.group(2).isEmpty()) end = Math.min(end, Integer.parseInt(m.group(2)));
                }
                // copyOfRange excludes its end index, hence end + 1. The 100000- example therefore
                // sends 207200 bytes with status 206 and "Content-Range: bytes
                // 100000-307199/307200".
                MockResponse response = new MockResponse().setResponseCode(partial ? 206 : 200)
                        .setHeader("Content-Type", "video/mp4")
                        .setBody(new Buffer().write(Arrays.copyOfRange(video, start, end + 1)));
                if (partial) response.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + video.length);
                return response;
            }
        });
        server.start();
        Application app = ApplicationProvider.getApplicationContext();
        CacheManager.initWithTag(app, new JavaHttpConnectionFactory(app), CacheManager.DEFAULT_KEY);
        File dir = new File(app.getCacheDir(), "reward_video_test");
        // Each test uses its own path (v, r, d), so their cache entries stay separate.
        controller = new ProxyController.Builder(app).cacheDirectory(dir).maxCacheCount(3).build();
    }

    @After
    public void tearDown() throws Exception {
        controller.shutdown();
        server.shutdown();
    }

    @Test
    public void servesThroughLocalPortThenFromSliceCache() throws Exception {
        String url = server.url("/reward/v.mp4").toString();
        String proxyUrl = controller.getProxyUrl(url);
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"));

        assertArrayEquals(video, read(proxyUrl, null, 200));
        // The count after the first full read; a second read served from the cache must not add to
        // it.
        int requests = server.getRequestCount();

        assertArrayEquals(video, read(proxyUrl, null, 200));
        assertEquals("second read from the cache", requests, server.getRequestCount());
        assertTrue(controller.isCached(url));
    }

    @Test
    public void honoursRange() throws Exception {
        String url = server.url("/reward/r.mp4").toString();
        // Expects 206 and the file's tail: 307200 - 100000 = 207200 bytes.
        byte[] tail = read(controller.getProxyUrl(url), "bytes=100000-", 206);
        assertArrayEquals(Arrays.copyOfRange(video, 100000, video.length), tail);
    }

    @Test
    public void dispatchRequestNamesTheVideoCoding() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        String source = server.url("/reward/d.mp4").toString();
        ChaosDispatcher dispatcher = new ChaosDispatcher(app,
                server.url("/dispatch?url=" + URLEncoder.encode(source, "utf-8")).toString());
        try {
            dispatcher.dispatch(new JavaHttpConnectionFactory(app), null, new FileBean("d.mp4", "", 0, 0));
        } catch (Exception answerIsNoDispatchResult) {
            // the server answers with video bytes; only the request matters here
        }
        // With a timeout, takeRequest returns null instead of blocking forever when no request
        // arrived, and assertNotNull turns that into a failure.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        // The request path is the failure message, showing which query the dispatcher built when
        // video_coding is missing.
        assertNotNull(request.getPath(), request.getRequestUrl().queryParameter("video_coding"));
    }

    /**
     * Opens a plain connection, sends the optional Range, asserts the status, then reads the whole
     * body in 8 KiB chunks until end of stream. The 20 s read timeout bounds the wait on each
     * read.
     */
    private static byte[] read(String address, String range, int expectedCode) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setReadTimeout(20000);
        if (range != null) connection.setRequestProperty("Range", range);
        // getResponseCode connects and sends the request, so Range must be set before it; request
        // properties can no longer be set once connected.
        assertEquals(expectedCode, connection.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        }
        connection.disconnect();
        return out.toByteArray();
    }
}
