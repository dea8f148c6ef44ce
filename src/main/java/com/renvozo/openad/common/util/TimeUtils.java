package com.renvozo.openad.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * 获取北京的时间——字符版格式yyyy-MM-dd-HH:mm:ss
     *
     * @return 时间字符串
     */
    public static String getBeijingTimeDateString1() {
        // Locale.CHINA sets only formatting. The time zone is set on the formatter below.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        Date date = c.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(date);
    }

}
