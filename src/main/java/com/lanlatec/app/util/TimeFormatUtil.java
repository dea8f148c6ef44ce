/*
 * Turns millisecond timestamps into display strings through shared static SimpleDateFormat
 * instances. formatDraftTime picks a form from how the timestamp sits against the current day:
 * another year, today, yesterday, the day before yesterday, or otherwise a full date. The three
 * relative forms fill a string resource with the time of day. formatDateOnly and formatFullDate
 * apply one fixed formatter each.
 */
package com.lanlatec.app.util;

import android.annotation.SuppressLint;

import com.renvozo.library.application.BaseApplication;
import com.lanlatec.ttmj.R;
import com.lanlatec.ttmj.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class TimeFormatUtil {
    /**
     * Used only when the draft falls in a different calendar year from now.
     */
    private static final SimpleDateFormat formatDraftTime = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));

    private static final SimpleDateFormat formatFullDate = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));

    /**
     * Supplies the time-of-day text placed into the today, yesterday and day-before resource
     * strings.
     */
    private static final SimpleDateFormat timeOfDayFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));

    private static final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));

    public static String formatDraftTime(long draftModifiedTime) {

        Calendar nowCal = Calendar.getInstance();

        int nowYear = nowCal.get(Calendar.YEAR);
        int nowMonth = nowCal.get(Calendar.MONTH) + 1;
        int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
        long nowTime = nowCal.getTimeInMillis();

        // Truncating to midnight gives todayStartTime, which the yesterday and day-before checks
        // measure from. Year, month and day were read before this, so they keep their real values.
        nowCal.set(Calendar.HOUR_OF_DAY, 0);
        nowCal.set(Calendar.MINUTE, 0);
        nowCal.set(Calendar.SECOND, 0);
        nowCal.set(Calendar.MILLISECOND, 0);
        long todayStartTime = nowCal.getTimeInMillis();

        Calendar draftCal = Calendar.getInstance();
        draftCal.setTimeInMillis(draftModifiedTime);

        int draftYear = draftCal.get(Calendar.YEAR);
        int draftMonth = draftCal.get(Calendar.MONTH) + 1;
        int draftDay = draftCal.get(Calendar.DAY_OF_MONTH);

        // 不同年
        if (nowYear != draftYear) {
            // The year test runs first, so the same month and day in another year never counts as
            // today. Across New Year, a draft from Dec 31 viewed on Jan 1 lands here, not in
            // yesterday.
            return formatDraftTime.format(draftModifiedTime);
        }

        // 同一天
        if (nowMonth == draftMonth && nowDay == draftDay) {
            return String.format(BaseApplication.getApplication().getString(R.string
                    .meitu_app__video_edit_album_draft_time_today), timeOfDayFormat.format
                    (draftModifiedTime));
        }

        // 是否昨天
        long gap = todayStartTime - draftModifiedTime;
        // Example: with today starting at midnight, a draft at 23:00 the evening before gives a
        // gap of 1 hour, so yesterday. A draft exactly at the previous midnight gives 24 hours and
        // still matches here, because this test runs before the next one.
        if (gap > 0 && gap <= 24L * 60 * 60 * 1000) {
            return String.format(BaseApplication.getApplication().getString(R.string
                    .meitu_app__video_edit_album_draft_time_yesterday), timeOfDayFormat.format
                    (draftModifiedTime));
        }

        // 是否前天
        if (gap >= 24L * 60 * 60 * 1000 && gap <= 48L * 60 * 60 * 1000) {
            // Covers gaps over 24 and up to 48 hours before today's midnight. A later day in this
            // year gives a negative gap, misses both tests and falls through to the full date.
            return String.format(BaseApplication.getApplication().getString(R.string
                            .meitu_app__video_edit_album_draft_time_day_before_yesterday),
                    timeOfDayFormat.format(draftModifiedTime));
        }

        return formatFullDate.format(draftModifiedTime);
    }

    public static String formatDateOnly(long timeMills) {
        return dateOnlyFormat.format(timeMills);
    }

    public static String formatFullDate(long timeMills) {
        return formatFullDate.format(timeMills);
    }
}
