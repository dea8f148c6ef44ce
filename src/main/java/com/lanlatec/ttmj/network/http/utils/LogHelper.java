/*
 * Holds one shared HttpLogger, created when the class loads and used across the networking code.
 * getThreadTag builds a label around the current thread's numeric id.
 */
package com.lanlatec.ttmj.network.http.utils;

import com.renvozo.library.optimus.log.HttpLogger;
import com.lanlatec.ttmj.StringDecoder;

/**
 * 日志打印帮助类
 */

public class LogHelper {

    public static final HttpLogger logger;

    static {
        logger = new HttpLogger();
    }

    public static String getThreadTag() {
        return StringDecoder.decode(new byte[]{}, new byte[]{}) + Thread.currentThread().getId() + StringDecoder.decode(new byte[]{}, new byte[]{});
    }

}
