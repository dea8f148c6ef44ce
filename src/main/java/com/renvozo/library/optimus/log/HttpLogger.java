package com.renvozo.library.optimus.log;

import com.lanlatec.app.util.Logger;

/**
 * The HTTP stack's logger (LogHelper.logger): tagged messages at debug, info and error level,
 * written through the app's Logger.
 */
public class HttpLogger {

    public void log(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public void error(String tag, String msg) {
        Logger.error(tag, msg);
    }

    public void error(String tag, Throwable throwable) {
        Logger.errorWithThrowable(tag, null, throwable);
    }

    public void logException(Throwable throwable) {
        Logger.printThrowable(throwable);
    }
}
