/*
 * Watches the accelerometer and reports shakes to a listener, tied to a LifecycleOwner. The
 * constructor observes the lifecycle, registers for sensor events and arms detection. When a shake
 * is detected, detection is disarmed, the listener is called, and a Handler re-arms detection
 * after resetDelayMs, so one shake gives at most one callback per delay window. ON_DESTROY disarms
 * detection and unregisters the sensor.
 */
package com.lanlatec.app.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.renvozo.library.application.BaseApplication;
import com.lanlatec.ttmj.StringDecoder;

public class ShakeSensorWorker implements SensorEventListener, LifecycleObserver {
    private static final int DEFAULT_DELAY_MS = 1000;
    private static final int MIN_SHAKE_INTERVAL_MS = 70;
    private static final int SHAKE_THRESHOLD = 4000;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastShakeTime;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the worker must be built on
     * a thread that has one; re-arming runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            ShakeSensorWorker.this.arm();
        }
    };
    private boolean resumed = true;
    private int resetDelayMs = 1000;
    private SensorManager sensorManager;
    private ShakeListener shakeListener;
    /**
     * Written by the handler and by lifecycle callbacks and read per sensor event, so the field is
     * volatile.
     */
    private volatile boolean shakeEnabled = false;

    public interface ShakeListener {
        void onShake();
    }

    public ShakeSensorWorker(LifecycleOwner lifecycleOwner, ShakeListener listener) {
        lifecycleOwner.getLifecycle().addObserver(this);
        setShakeListener(listener);
        registerSensor();
        arm();
    }

    private void registerSensor() {
        this.sensorManager = (SensorManager) BaseApplication.getApplication().getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        SensorManager manager = this.sensorManager;
        if (manager != null) {
            // Sensor type 1 is TYPE_ACCELEROMETER and rate 1 is SENSOR_DELAY_GAME. If the service
            // lookup returns null, nothing is registered and no shake is ever reported.
            this.sensorManager.registerListener(this, manager.getDefaultSensor(1), 1);
        }
    }

    private void scheduleReset() {
        this.handler.postDelayed(this.resetRunnable, (long) this.resetDelayMs);
    }

    public void disarm() {
        this.shakeEnabled = false;
    }

    public void arm() {
        this.shakeEnabled = true;
    }

    public void setResetDelay(int delayMs) {
        this.resetDelayMs = delayMs;
    }

    public void setShakeListener(ShakeListener listener) {
        this.shakeListener = listener;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        disarm();
        SensorManager manager = this.sensorManager;
        if (manager != null) {
            manager.unregisterListener(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        this.resumed = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        this.resumed = true;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (this.shakeEnabled) {
            long currentTimeMillis = System.currentTimeMillis();
            long elapsed = currentTimeMillis - this.lastShakeTime;
            long minInterval = (long) MIN_SHAKE_INTERVAL_MS;
            // Events arriving less than 70 ms after the last sampled one are ignored and leave the
            // stored axes untouched. The first event, measured against a lastShakeTime of 0, only
            // seeds the stored axes, because its huge elapsed time makes the ratio tiny.
            if (elapsed >= minInterval) {
                this.lastShakeTime = currentTimeMillis;
                float[] values = sensorEvent.values;
                float x = values[0];
                float y = values[1];
                float z = values[2];
                float dx = x - this.lastX;
                float dy = y - this.lastY;
                float dz = z - this.lastZ;
                this.lastX = x;
                this.lastY = y;
                this.lastZ = z;
                // Change of acceleration per elapsed time, scaled before comparing with the threshold
                if (((Math.sqrt((double) ((dx * dx) + (dy * dy) + (dz * dz))) / ((double) elapsed)) * 10000.0d) >= ((double) SHAKE_THRESHOLD)) {
                    // Disarming before notifying keeps events during the callback and the delay
                    // from firing again.
                    disarm();
                    ShakeListener listener = this.shakeListener;
                    if (listener != null) {
                        listener.onShake();
                    }
                    // Re-arms after resetDelayMs, 1000 ms unless setResetDelay changed it before
                    // this shake.
                    scheduleReset();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
