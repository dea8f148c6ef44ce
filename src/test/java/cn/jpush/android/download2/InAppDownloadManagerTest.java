/*
 * Runs one in-app download end to end against a MockWebServer: a bundle asks the manager to add a
 * range download, the test waits for the install activity to be started, then checks the saved
 * file byte for byte and the Range headers the server saw. The dispatcher answers a plain request
 * with the whole file and a ranged one with the bytes from its start offset.
 */
package cn.jpush.android.download2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class InAppDownloadManagerTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void apkIsDownloadedInRangesAndHandedToTheInstaller() throws Exception {
        final byte[] apk = new byte[200_000];
        new Random(5).nextBytes(apk);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                if (range == null) {
                    return new MockResponse().setHeader("Accept-Ranges", "bytes").setBody(new Buffer().write(apk));
                }
                // Skips "bytes=" and reads up to the dash: "bytes=0-200000" gives from = 0, and
                // the 206 body is the file from there to its end.
                int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                return new MockResponse().setResponseCode(206)
                        .setBody(new Buffer().write(Arrays.copyOfRange(apk, from, apk.length)));
            }
        });
        server.start();
        Application app = BaseApplication.getApplication();
        cn.jpush.android.local.ContextHolder.context = app;
        // the download folder is looked up once per process; this test's app has its own
        Field cachedPath = DownloadConfig.class.getDeclaredField("cachedPath");
        cachedPath.setAccessible(true);
        cachedPath.set(null, null);

        Bundle bundle = new Bundle();
        bundle.putString("download_action", "download_add");
        bundle.putString("message_id", "m1");
        bundle.putString("app_name", "Demo");
        bundle.putString("app_pkg_name", "com.example.demo");
        bundle.putString("download_url", server.url("/demo.apk").toString());
        bundle.putBoolean("use_range", true);
        InAppDownloadManager.getInstance(app).handleStartCommand(bundle);

        Intent install = null;
        // Polls Robolectric's record of started activities up to 200 times, 50 ms apart, so about
        // 10 seconds at most.
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(50);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is found by the last path segment of the install intent's data, inside the
        // download folder.
        File file = new File(DownloadConfig.getDownloadPath(), install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // takeRequest returns requests in arrival order: first one without Range, then a ranged
        // one from 0 to the file's length.
        assertEquals(null, server.takeRequest().getHeader("Range"));
        assertEquals("bytes=0-" + apk.length, server.takeRequest().getHeader("Range"));
    }
}
