/*
 * Stores a string, an int, a string set and a Parcelable in the MmkvStore singleton, then reads
 * each back. It also checks the default for a missing key and the result after a removal. MMKV has
 * to be initialized before the store is touched, so setUp does that before each test.
 */
package com.lanlatec.app.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import androidx.test.core.app.ApplicationProvider;

import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Robolectric creates BaseApplication as the Application for this test class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.renvozo.library.application.BaseApplication.class)
public class MmkvStoreTest {

    @Before
    public void setUp() {
        // Runs before every test, because MMKV must be initialized before MmkvStore.INSTANCE reads
        // or writes anything.
        MMKV.initialize(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void keepsValuesAcrossReads() {
        MmkvStore store = MmkvStore.INSTANCE;
        store.put("user_name", "tester");
        store.put("retry_times", 60);
        store.putStringSet("tags", new HashSet<>(Arrays.asList("a", "b")));
        store.putParcelable("area", new Rect(1, 2, 30, 40));

        assertEquals("tester", store.getString("user_name"));
        // A second read of the same key must give the same value, so reading does not consume or
        // clear it.
        assertEquals("tester", store.getString("user_name"));
        assertEquals(60, store.getInt("retry_times"));
        // A key that was never written returns the given default, 5 here.
        assertEquals(5, store.getInt("missing", 5));
        Set<String> tags = store.getStringSet("tags");
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), tags);
        assertEquals(new Rect(1, 2, 30, 40), store.getParcelable("area", Rect.class));

        store.remove("user_name");
        // After remove, getString returns an empty string rather than the old value.
        assertEquals("", store.getString("user_name"));
    }
}
