package com.lanlatec.app.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lanlatec.ttmj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.renvozo.library.application.BaseApplication.class)
public class TimeFormatUtilTest {

    private static long startOfDay(int daysBack) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, -daysBack);
        return cal.getTimeInMillis();
    }

    private static String label(int resId) {
        Application app = ApplicationProvider.getApplicationContext();
        // the time-of-day pattern is hidden (empty), so the time part is ""
        return String.format(app.getString(resId), "");
    }

    @Test
    public void yesterdayStartsAtMidnightAndDayBeforeYesterdayBeforeIt() {
        long yesterday = startOfDay(1);
        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) < 3) {
            return; // the rule gives the full date across a change of year
        }
        String yesterdayLabel = label(R.string.meitu_app__video_edit_album_draft_time_yesterday);
        String dayBeforeLabel = label(R.string.meitu_app__video_edit_album_draft_time_day_before_yesterday);

        assertEquals(yesterdayLabel, TimeFormatUtil.formatDraftTime(yesterday));
        assertEquals(yesterdayLabel, TimeFormatUtil.formatDraftTime(yesterday + 1));
        assertEquals(yesterdayLabel, TimeFormatUtil.formatDraftTime(startOfDay(0) - 1));
        assertEquals(dayBeforeLabel, TimeFormatUtil.formatDraftTime(yesterday - 1));
        assertEquals(dayBeforeLabel, TimeFormatUtil.formatDraftTime(startOfDay(2)));
    }
}
