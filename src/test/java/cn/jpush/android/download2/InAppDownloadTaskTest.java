/*
 * Tests the ranged download task against a MockWebServer: a cut connection must be resumed from
 * where it stopped, a resume answered with the whole file must leave a correct file, and a pause
 * then resume must still finish it. The helper rangeDownload starts the server, starts a task for
 * a range-capable entry of known length and polls until its status is 7 or 8; those tests then
 * expect 7 and a file equal to the served bytes. One test checks only the local file name built
 * from the url.
 */
package cn.jpush.android.download2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class InAppDownloadTaskTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void rangeDownloadResumesAfterACut() throws Exception {
        final byte[] apk = new byte[300_000];
        new Random(3).nextBytes(apk);
        // The dispatcher runs on server threads, so the answer count is atomic; only answer 0 gets
        // the disconnect.
        final java.util.concurrent.atomic.AtomicInteger answers = new java.util.concurrent.atomic.AtomicInteger();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                // Every request here is expected to carry a Range header; the start offset follows
                // "bytes=", e.g. "bytes=120000-300000" gives from = 120000 and a body of the last
                // 180000 bytes.
                int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                MockResponse response = new MockResponse().setResponseCode(206)
                        .setChunkedBody(new Buffer().write(Arrays.copyOfRange(apk, from, apk.length)), 8192);
                if (answers.getAndIncrement() == 0) {
                    // the first answer breaks off part way through
                    response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                }
                return response;
            }
        });
        DownloadEntry entry = rangeDownload("/app.apk", apk.length);

        assertEquals(7, entry.status);
        assertArrayEquals(apk, Files.readAllBytes(new File(entry.getLocalFilePath()).toPath()));
        // The first request asks from 0; the second must start later, so the resumed request did
        // not fetch the file again from the beginning.
        assertEquals("bytes=0-" + apk.length, server.takeRequest().getHeader("Range"));
        String resumed = server.takeRequest().getHeader("Range");
        assertTrue(resumed, !resumed.startsWith("bytes=0-"));
    }

    @Test
    public void fileNameTakesItsSuffixFromTheLastPathSegmentOnly() {
        String noSuffix = DownloadEntry.builder().setDownloadUrl("http://cdn.example.com/download/123").build().getLocalFileName();
        String apk = DownloadEntry.builder().setDownloadUrl("http://cdn.example.com/app.apk?v=1.2").build().getLocalFileName();

        // From ".../download/123" the name has no suffix, so no dot at all; from "app.apk?v=1.2"
        // the dots of the query must not end up as the suffix.
        assertTrue(noSuffix, !noSuffix.isEmpty() && !noSuffix.contains("/") && !noSuffix.contains("."));
        assertTrue(apk, apk.endsWith(".apk"));
    }

    @Test
    public void resumeAnsweredWithTheWholeFileRewritesItFromTheStart() throws Exception {
        final byte[] apk = new byte[300_000];
        new Random(5).nextBytes(apk);
        // a cut part way through, then a server that ignores the range and sends everything
        server.enqueue(new MockResponse().setResponseCode(206).setChunkedBody(new Buffer().write(apk), 8192)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // Enqueued answers are served in order; this second one has the default code 200 and the
        // full body, and the final assertion requires the file to equal the served bytes, not the
        // partial bytes plus a whole copy.
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        DownloadEntry entry = rangeDownload("/whole.apk", apk.length);

        assertEquals(7, entry.status);
        assertArrayEquals(apk, Files.readAllBytes(new File(entry.getLocalFilePath()).toPath()));
    }

    @Test
    public void pausedRangeDownloadGoesOnWhenResumed() throws Exception {
        final byte[] apk = new byte[300_000];
        new Random(9).nextBytes(apk);
        // 16384 bytes per 100 ms makes the 300000-byte body take about 1.9 seconds, so the pause
        // after 500 ms falls part way through.
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(apk))
                .throttleBody(16_384, 100, java.util.concurrent.TimeUnit.MILLISECONDS));
        server.start();
        cn.jpush.android.local.ContextHolder.context = BaseApplication.getApplication();
        DownloadEntry entry = DownloadEntry.builder().setDownloadUrl(server.url("/paused.apk").toString())
                .setUseRange(true).build();
        entry.isSupportRange = true;
        entry.totalLength = apk.length;
        InAppDownloadTask task = new InAppDownloadTask(BaseApplication.getApplication(), entry, new Handler(Looper.getMainLooper()));
        task.startTask();

        Thread.sleep(500);
        task.pause();
        Thread.sleep(500);
        task.resume();
        // Waits up to 300 × 50 ms, 15 seconds, stopping early at status 7, 6 or 8.
        for (int i = 0; i < 300 && entry.status != 7 && entry.status != 6 && entry.status != 8; i++) {
            Thread.sleep(50);
        }
        assertEquals(7, entry.status);
        assertArrayEquals(apk, Files.readAllBytes(new File(entry.getLocalFilePath()).toPath()));
    }

    /** Starts the server and a range download of its file, and waits until the download ends. */
    private DownloadEntry rangeDownload(String path, int length) throws Exception {
        server.start();
        cn.jpush.android.local.ContextHolder.context = BaseApplication.getApplication();
        DownloadEntry entry = DownloadEntry.builder()
                .setDownloadUrl(server.url(path).toString())
                .setUseRange(true)
                .build();
        // Range support and total length are set on the entry directly before the task starts.
        entry.isSupportRange = true;
        entry.totalLength = length;

        new InAppDownloadTask(BaseApplication.getApplication(), entry, new Handler(Looper.getMainLooper())).startTask();

        for (int i = 0; i < 300 && entry.status != 7 && entry.status != 8; i++) {
            Thread.sleep(50);
        }
        return entry;
    }
}
