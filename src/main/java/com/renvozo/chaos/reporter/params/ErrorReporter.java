/*
 * Static helpers that pass exception types to a ReporterListener, leaving out thread
 * interruptions.
 */
package com.renvozo.chaos.reporter.params;

import java.io.InterruptedIOException;

public final class ErrorReporter {

    public static void reportMessage(ReporterListener listener, int messageType, String message) {
    }

    public static void reportException(ReporterListener listener, int messageType, Exception e) {
        if (e instanceof InterruptedException || e instanceof InterruptedIOException) {
            return;
        }
        // listener must be non-null. Only the exception's class name is sent, not its message.
        listener.onError(messageType, e.getClass().getName());
    }
}
