/*
 * Keeps one shared LiveData per string key, so separate components can post and observe by name.
 * Each channel is a StickyLiveData. For lifecycle observers, right after registration it sets a
 * field of the framework's observer wrapper to a LiveData field value, both found by reflection
 * under decoded names. Forever observers are wrapped in ObserverWrapper, which drops deliveries
 * made from one decoded class and method. wrapperMap ties each forever observer to its wrapper so
 * removeObserver can find it.
 */
package com.lanlatec.app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.lanlatec.ttmj.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class LiveDataBus {
    private LiveDataBus() {
    }

    private static class SingletonHolder {
        private static final LiveDataBus INSTANCE = new LiveDataBus();
    }

    /**
     * INSTANCE is created when SingletonHolder is first loaded, which is on the first getInstance
     * call.
     */
    public static LiveDataBus getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Channels are created on first request and never removed.
     */
    private final Map<String, StickyLiveData<Object>> liveDataMap = new HashMap<>(16);

    public MutableLiveData<Object> getLiveData(String key) {
        return getTypedLiveData(key, Object.class);
    }

    /**
     * The type argument only drives an unchecked cast. The same instance is returned for a key
     * whatever type is asked for, so callers must agree on one type per key.
     */
    public <T> MutableLiveData<T> getTypedLiveData(String key, Class<T> type) {
        if (!liveDataMap.containsKey(key)) {
            liveDataMap.put(key, new StickyLiveData<>());
        }
        return (MutableLiveData<T>) liveDataMap.get(key);
    }

    private static class StickyLiveData<T> extends MutableLiveData<T> {
        private final Map<Observer, Observer> wrapperMap = new HashMap<>(16);

        /**
         * Finds the framework's record for observer through a decoded LiveData field and a decoded
         * one-argument method on it. It expects a Map.Entry whose value is the wrapper, then
         * copies a decoded LiveData field into a decoded field on the wrapper's superclass. The
         * observer must already be registered; a missing entry throws NullPointerException.
         */
        private void syncVersion(@NonNull Observer<T> observer)
                throws Exception {
            Field observersField = LiveData.class.getDeclaredField(StringDecoder.decode(new byte[]{}, new byte[]{}));
            observersField.setAccessible(true);
            Object observersObj = observersField.get(this);

            Method get = observersObj.getClass()
                    .getDeclaredMethod(StringDecoder.decode(new byte[]{}, new byte[]{}),
                            Object.class);
            get.setAccessible(true);
            Object value = get.invoke(observersObj, observer);

            Object observerWrapper = null;
            if (value instanceof Map.Entry) {
                observerWrapper = ((Map.Entry) value)
                        .getValue();
            }
            if (observerWrapper == null) {
                throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            Field lastVersionField = observerWrapper.getClass()
                    .getSuperclass()
                    .getDeclaredField(StringDecoder.decode(new byte[]{}, new byte[]{}));
            lastVersionField.setAccessible(true);

            Field versionField = LiveData.class.getDeclaredField(StringDecoder.decode(new byte[]{}, new byte[]{}));
            versionField.setAccessible(true);
            Object versionValue = versionField.get(this);

            lastVersionField.set(observerWrapper, versionValue);
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner,
                            @NonNull Observer<? super T> observer) {

            super.observe(owner, observer);
            try {
                // Runs after super.observe so the registration exists. Reflection failures are
                // only printed, and the observer stays registered with default delivery.
                syncVersion((Observer<T>) observer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void observeForever(@NonNull Observer<? super T> observer) {
            // One wrapper per observer lets a repeated call reach the same registration and lets
            // removeObserver find it later.
            if (!wrapperMap.containsKey(observer)) {
                wrapperMap.put(observer, new ObserverWrapper<>(observer));
            }
            super.observeForever(wrapperMap.get(observer));
        }

        @Override
        public void removeObserver(@NonNull Observer<? super T> observer) {
            // For a forever observer, removes its wrapper from the map and unregisters it. Any
            // other observer is passed through unchanged.
            super.removeObserver(wrapperMap.containsKey(observer) ? wrapperMap.remove(observer) : observer);
        }
    }

    private static class ObserverWrapper<T> implements Observer<T> {
        private final Observer<T> delegate;

        public ObserverWrapper(Observer<T> observer) {
            this.delegate = observer;
        }

        /**
         * True when any frame on the current stack has both the decoded class name and the decoded
         * method name.
         */
        private boolean isCalledFromFramework() {
            StackTraceElement[] elements = Thread.currentThread()
                    .getStackTrace();
            if (elements != null && elements.length > 0) {
                for (StackTraceElement element : elements) {
                    if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(element.getClassName()) &&
                            StringDecoder.decode(new byte[]{}, new byte[]{}).equals(element.getMethodName())) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onChanged(@Nullable T t) {
            // Deliveries whose stack holds that frame are dropped; all others reach delegate.
            if (delegate != null) {
                if (isCalledFromFramework()) {
                    return;
                }
                delegate.onChanged(t);
            }
        }
    }
}
