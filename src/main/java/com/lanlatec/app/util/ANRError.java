/*
 * Builds an Error for a main thread that has stopped responding for a given duration, carrying
 * thread stack traces as a chain of causes instead of its own stack. New collects the main thread
 * plus the other threads whose names start with the prefix, sorts them, and wraps each captured
 * trace around the previous one. NewMainOnly captures only the main thread. In both cases the main
 * thread's trace becomes the error's direct cause, and the error's own stack is left empty.
 */
package com.lanlatec.app.util;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanlatec.ttmj.StringDecoder;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ANRError extends Error {
    private static final long serialVersionUID = 1;
    public final long duration;

    private ANRError(ThreadSnapshot.ThreadTrace threadTrace, long duration) {
        super(StringDecoder.decode(new byte[]{}, new byte[]{}) + duration + StringDecoder.decode(new byte[]{}, new byte[]{}), threadTrace);
        this.duration = duration;
    }

    /**
     * The chain is built innermost-first, so the thread with the highest name ends up deepest and
     * the main thread, sorted last, is outermost. The printed causes therefore read main first,
     * then the other names in ascending order.
     */
    @NonNull
    static ANRError New(long duration, @Nullable String prefix, boolean logThreadsWithoutStackTrace) {
        final Thread mainThread = Looper.getMainLooper().getThread();
        // The main thread sorts last, the others by name in descending order
        TreeMap treeMap = new TreeMap(new Comparator<Thread>() {
            @Override
            public int compare(Thread lhs, Thread rhs) {
                if (lhs == rhs) {
                    return 0;
                }
                Thread main = mainThread;
                if (lhs == main) {
                    return 1;
                }
                if (rhs == main) {
                    return -1;
                }
                return rhs.getName().compareTo(lhs.getName());
            }
        });
        for (Map.Entry entry : Thread.getAllStackTraces().entrySet()) {
            // The main thread is kept unconditionally. Other threads need the prefix, and also a
            // non-empty stack unless logThreadsWithoutStackTrace is set; an empty prefix matches
            // every name.
            if (entry.getKey() == mainThread || (((Thread) entry.getKey()).getName().startsWith(prefix) && (logThreadsWithoutStackTrace || ((StackTraceElement[]) entry.getValue()).length > 0))) {
                treeMap.put(entry.getKey(), entry.getValue());
            }
        }
        // The main thread can be missing from the snapshot map, so its stack is fetched directly
        // to guarantee it is in the chain.
        if (!treeMap.containsKey(mainThread)) {
            treeMap.put(mainThread, mainThread.getStackTrace());
        }
        ThreadSnapshot.ThreadTrace threadTrace = null;
        for (Map.Entry entry : (Set<Map.Entry>) treeMap.entrySet()) {
            // Each new trace takes the previously built one as its cause, which produces the
            // nested ordering described on New.
            threadTrace = new ThreadSnapshot(getThreadTitle((Thread) entry.getKey()), (StackTraceElement[]) entry.getValue()).new ThreadTrace(threadTrace);
        }
        return new ANRError(threadTrace, duration);
    }

    @NonNull
    static ANRError NewMainOnly(long duration) {
        Thread thread = Looper.getMainLooper().getThread();
        StackTraceElement[] stackTrace = thread.getStackTrace();
        return new ANRError(new ThreadSnapshot(getThreadTitle(thread), stackTrace).new ThreadTrace((ThreadSnapshot.ThreadTrace) null), duration);
    }

    private static String getThreadTitle(Thread thread) {
        return thread.getName() + StringDecoder.decode(new byte[]{}, new byte[]{}) + thread.getState() + StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    @Override
    @NonNull
    public Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    /**
     * Pairs a thread title with a captured stack so that the inner ThreadTrace can expose them as
     * its message and trace.
     */
    private static class ThreadSnapshot implements Serializable {
        private final String _name;
        private final StackTraceElement[] _stackTrace;

        private class ThreadTrace extends Throwable {
            @Override
            @NonNull
            public Throwable fillInStackTrace() {
                setStackTrace(ThreadSnapshot.this._stackTrace);
                return this;
            }

            private ThreadTrace(ThreadTrace other) {
                super(ThreadSnapshot.this._name, other);
            }
        }

        private ThreadSnapshot(String name, StackTraceElement[] stackTrace) {
            this._name = name;
            this._stackTrace = stackTrace;
        }
    }
}
