package com.lanlatec.ttmj.network.http.utils;

import com.renvozo.library.optimus.log.b_2;
import com.lanlatec.ttmj.StringDecoder;

/**
 * 日志打印帮助类
 */

public class LogHelper {

    public static final b_2 logger;

    static {
        logger = new b_2();
    }

    public static String getThreadTag() {
        return StringDecoder.decode(new byte[]{}, new byte[]{}) + Thread.currentThread().getId() + StringDecoder.decode(new byte[]{}, new byte[]{});
    }

}
