/*
 * currentVersion counts setValue calls, starting from -1. Each observer is wrapped at registration
 * together with the version current at that moment, and the wrapper forwards a value only after
 * the version has moved past it, which drops the replay of the current value that LiveData makes
 * on registration. wrappers maps each original observer to its wrapper, so removeObserver can
 * remove the wrapper LiveData actually holds.
 */
package com.lanlatec.ttmj.util.unpeekliveda.ui.callback;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A LiveData that does not replay its last value to observers that register after it was set:
 * an observer gets only the values set after it began to observe. Null values reach observers only
 * when the instance was built with {@code setAllowNullValue(true)}.
 */
public class UnPeekLiveData<T> extends MutableLiveData<T> {

    private final AtomicInteger currentVersion = new AtomicInteger(-1);

    private final Map<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();

    private boolean isAllowNullValue;

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, wrap(observer));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(wrap(observer));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        Observer<T> wrapper = wrappers.remove(observer);
        if (wrapper == null) {
            // When the caller passes a wrapper instead of an original observer, its entry is found
            // among the map's values and removed.
            wrappers.values().remove(observer);
        }
        super.removeObserver(wrapper != null ? wrapper : observer);
    }

    @Override
    public void setValue(T value) {
        // Incremented before dispatch so wrappers see the new version. Example: an observer
        // registered at -1 gets the first value (version 0), while one registered after that, at
        // 0, has the replay of that same value dropped.
        currentVersion.incrementAndGet();
        super.setValue(value);
    }

    private Observer<T> wrap(Observer<? super T> observer) {
        final int version = currentVersion.get();
        Observer<T> wrapper = value -> {
            // Even once the version has moved on, nulls are dropped unless the builder allowed
            // them.
            if (currentVersion.get() > version && (value != null || isAllowNullValue)) {
                observer.onChanged(value);
            }
        };
        wrappers.put(observer, wrapper);
        return wrapper;
    }

    public static class Builder<T> {

        private boolean isAllowNullValue;

        /**
         * Instances made with the plain constructor keep nulls disallowed; only create() copies
         * this flag.
         */
        public Builder<T> setAllowNullValue(boolean allowNullValue) {
            this.isAllowNullValue = allowNullValue;
            return this;
        }

        public UnPeekLiveData<T> create() {
            UnPeekLiveData<T> liveData = new UnPeekLiveData<>();
            liveData.isAllowNullValue = this.isAllowNullValue;
            return liveData;
        }
    }
}
