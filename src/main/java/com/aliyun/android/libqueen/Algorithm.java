/*
 * Holds a native handle with a name and a detect mode so that a Java listener can be registered
 * with native detection and later removed. Both calls throw IllegalStateException while the handle
 * is 0.
 */
package com.aliyun.android.libqueen;

import androidx.annotation.Keep;

public class Algorithm {
    public static final String TAG = "Algorithm";

    private long handle;
    private String name;
    private int detectMode;

    public Algorithm(long handle, String name, int detectMode) {
        this.handle = handle;
        this.name = name;
        this.detectMode = detectMode;
    }
    /**
     * A handle of 0 counts as invalid, so registering or unregistering on an unset handle fails in
     * Java before any native call.
     */
    private void ensureValid() {
        if (!isValid()) {
            throw new IllegalStateException("queen Sticker is illegal state");
        }
    }

    public long getHandle() {
        return handle;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return handle != 0;
    }

    @Keep
    public interface OnAlgDetectListener {
        int onAlgDetectFinish(int result, Object info);
    }

    public void registerCallback(OnAlgDetectListener listener) {
        ensureValid();
        nRegisterAlgCallBack(handle, this.detectMode, listener, name);
    }

    public void unregisterCallback() {
        ensureValid();
        nUnRegisterAlgCallBack(handle, this.detectMode, name);
    }

    private native int nRegisterAlgCallBack(long handle, int detectMode, OnAlgDetectListener listener, String textureName);

    private native int nUnRegisterAlgCallBack(long handle, int detectMode, String textureName);
}
