/*
 * Stand-in for the Aliyun Queen SDK's NativeLoader (com.aliyun.android.libqueen, not served): the
 * native beauty engine is not part of this build, so loading always fails and QueenEngine cannot
 * be created (its licence is never granted).
 */
package com.aliyun.android.libqueen;

public class NativeLoader {

    public static Throwable loadError;

    public static boolean load() {
        loadError = new UnsatisfiedLinkError("the Queen native library is not in this build");
        return false;
    }
}
