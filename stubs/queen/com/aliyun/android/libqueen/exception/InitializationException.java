/*
 * Stand-in for the Aliyun Queen SDK's InitializationException (not served): the engine could not
 * be created.
 */
package com.aliyun.android.libqueen.exception;

public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(Throwable cause) {
        super(cause);
    }
}
