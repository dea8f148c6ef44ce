/*
 * Tests the video proxy cache from ProxyCacheFactory against a MockWebServer origin serving 200000
 * random bytes. Each test reads through the local proxy URL with HttpURLConnection, sometimes with
 * an open-ended Range header, and compares the bytes with the source. cutFirstDownload makes the
 * origin drop the connection mid-body, which leaves a partial ".download" file in the cache's
 * "video" folder for later reads to resume from. cachedSoon polls isCached, since the cache file
 * is completed just after the last byte is sent. setUp starts the origin and builds the proxy, and
 * tearDown shuts down the proxy, then the origin.
 */
package com.lanlatec.ttmj.util.videocache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.lanlatec.ttmj.util.videocache.proxy.ProxyCacheFactory;
import com.renvozo.library.application.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ProxyCacheTest {

    private final MockWebServer origin = new MockWebServer();
    private final byte[] video = new byte[200_000];
    private HttpProxyCacheServer proxy;

    @Before
    public void setUp() throws Exception {
        // A fixed seed of 7 gives the same bytes on every run.
        new Random(7).nextBytes(video);
        origin.start();
        Context app = BaseApplication.getApplication();
        // The cache files go to cacheDir/video, the folder the resume test searches.
        proxy = ProxyCacheFactory.getProxy(app, new File(app.getCacheDir(), "video"));
    }

    @After
    public void tearDown() throws Exception {
        ProxyCacheFactory.shutdown();
        origin.shutdown();
    }

    @Test
    public void proxyUrlIsLocalAndServesTheVideoThenTheCacheFile() throws Exception {
        origin.enqueue(new MockResponse().setBody(new Buffer().write(video)));
        String url = origin.url("/v/clip.mp4").toString();
        CacheInstance instance = new CacheInstance(url);

        // prepareSource turns the instance's data source into the URL a player would open.
        String proxyUrl = instance.getConfig().prepareSource(
                BaseApplication.getApplication(), proxy, instance.getDataSource());

        // The first URL must point at the loopback proxy, not straight at the origin.
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"));
        assertArrayEquals(video, read(proxyUrl, -1));
        // After a full read the URL becomes cached, and getProxyUrl then gives a file: URL. The
        // origin saw one request, so the second lookup fetched nothing.
        assertTrue(cachedSoon(url));
        assertTrue(proxy.getProxyUrl(url).startsWith("file:"));
        assertEquals(1, origin.getRequestCount());
    }

    @Test
    public void cutDownloadResumesFromTheCachedPartWithARange() throws Exception {
        String url = origin.url("/v/cut.mp4").toString();
        String proxyUrl = cutFirstDownload(url);
        assertTrue(!proxy.isCached(url));

        // The resume answer is a 206 carrying bytes 100000 to the end, which is 100000 bytes.
        origin.enqueue(new MockResponse().setResponseCode(206)
                .setBody(new Buffer().write(video, 100_000, video.length - 100_000)));
        File partial = null;
        // The partial file is found by its ".download" suffix. If none is found, partial stays
        // null and the RandomAccessFile below throws.
        for (File f : new File(BaseApplication.getApplication().getCacheDir(), "video").listFiles()) {
            if (f.getName().endsWith(".download")) {
                partial = f;
            }
        }
        // keep exactly the first 100000 bytes as cached, as a cut at that point leaves them
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(partial, "rw")) {
            // Emptying the file and then writing the first half fixes the resume point at 100000.
            raf.setLength(0);
            raf.write(video, 0, 100_000);
        }
        assertArrayEquals(video, read(proxyUrl, -1));
        // The first recorded request is the cut download; the second is the resume, whose Range
        // must start at 100000.
        origin.takeRequest();
        assertEquals("bytes=100000-", origin.takeRequest().getHeader("Range"));
        assertTrue(cachedSoon(url));
    }

    @Test
    public void originThatIgnoresTheRangeStillGivesTheAskedPart() throws Exception {
        String url = origin.url("/v/whole.mp4").toString();
        String proxyUrl = cutFirstDownload(url);
        // the origin answers the resume with the whole file
        origin.enqueue(new MockResponse().setBody(new Buffer().write(video)));

        // Worked case: a read from 50000 of a 200000-byte video must return its last 150000 bytes,
        // even though the origin sent the whole file.
        assertArrayEquals(Arrays.copyOfRange(video, 50_000, video.length), read(proxyUrl, 50_000));
    }

    /** Plays the video through the proxy while the origin breaks off part way; gives the proxy URL. */
    private String cutFirstDownload(String url) {
        origin.enqueue(new MockResponse().setBody(new Buffer().write(video))
                .setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // Reading through this URL starts the origin download that is cut part way.
        String proxyUrl = proxy.getProxyUrl(url);
        try {
            // The cut makes this read fail or end short; the outcome is ignored, since only the
            // partial cache file matters.
            read(proxyUrl, -1);
        } catch (Exception ignored) {
        }
        return proxyUrl;
    }

    /** The proxy finishes the cache file just after the last byte went out. */
    private boolean cachedSoon(String url) throws InterruptedException {
        // Up to 50 checks 20 ms apart, about one second in all.
        for (int i = 0; i < 50 && !proxy.isCached(url); i++) {
            Thread.sleep(20);
        }
        return proxy.isCached(url);
    }

    private static byte[] read(String url, long from) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A negative from means the whole file, sent without a Range header.
        if (from >= 0) {
            connection.setRequestProperty("Range", "bytes=" + from + "-");
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The stream is read until read() returns -1 at its end.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The connection is closed in finally, even if reading throws.
            connection.disconnect();
        }
    }
}
