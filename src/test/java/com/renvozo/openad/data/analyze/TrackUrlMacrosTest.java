/*
 * Checks TrackUrlMacros substitution on tracking urls once the SDK has an application context and
 * init params.
 */
package com.renvozo.openad.data.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvozo.openad.data.MeituAdManager;
import com.renvozo.openad.data.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.renvozo.library.application.BaseApplication.class)
public class TrackUrlMacrosTest {

    @Test
    public void macrosAreReplaced() {
        Application app = RuntimeEnvironment.getApplication();
        SdkContext.getInstance().setInitParams(app, "auth", "key", "secret");
        // The static mContext is assigned directly, so the test never goes through
        // MeituAdManager.init.
        MeituAdManager.mContext = app;

        String url = TrackUrlMacros.fillMacros(
                "https://track.test/e?os=__OS__&req=__REQUESTID__&ad=__ADID__&idea=__IDEAID__&x=__NOT_A_MACRO__",
                "req42", "ad7");

        // Both __ADID__ and __IDEAID__ take the ad id "ad7", __OS__ becomes 0, and the unknown
        // __NOT_A_MACRO__ is cut to nothing; the next assert checks that no "__" survives
        // anywhere.
        assertTrue(url, url.startsWith("https://track.test/e?os=0&req=req42&ad=ad7&idea=ad7&x="));
        assertFalse(url, url.contains("__"));
        // replaceTimestamp writes the given 1700, and replaceDpResult with true writes 0 for
        // __DP_RESULT__.
        assertEquals("t=1700&dp=0", TrackUrlMacros.replaceDpResult(
                TrackUrlMacros.replaceTimestamp("t=__TIMESTAMP__&dp=__DP_RESULT__", 1700), true));
        assertEquals("a=&b=1", TrackUrlMacros.stripMacros("a=__X__&b=1"));
    }
}
