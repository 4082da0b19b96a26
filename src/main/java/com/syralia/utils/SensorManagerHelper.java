package com.syralia.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction on and reports a shake once per gesture. A jolt
 * is a change in acceleration between two readings, at least UPDATE_INTERVAL_MS apart, faster than
 * JOLT_THRESHOLD; JOLTS_PER_SHAKE jolts with gaps under SHAKE_GAP_MS make one shake, and further
 * jolts of the same gesture are not reported again.
 */
public class SensorManagerHelper implements SensorEventListener {

    // Change of acceleration per second (m/s^2 per s) that counts as a jolt; a slow tilt stays far below.
    private static final double JOLT_THRESHOLD = 150;
    private static final long UPDATE_INTERVAL_MS = 50;
    private static final long SHAKE_GAP_MS = 500;
    private static final int JOLTS_PER_SHAKE = 3;

    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime = -1;
    private long lastJoltTime;
    private int joltCount;

    public interface OnShakeListener {
        void onShake();
    }

    public SensorManagerHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device without an accelerometer never reports a shake.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = event.timestamp / 1000000;
        if (lastUpdateTime >= 0 && now - lastUpdateTime < UPDATE_INTERVAL_MS) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        boolean first = lastUpdateTime < 0;
        long interval = now - lastUpdateTime;
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastUpdateTime = now;
        lastX = x;
        lastY = y;
        lastZ = z;
        if (first) {
            return;
        }
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) * 1000 / interval;
        if (speed < JOLT_THRESHOLD) {
            return;
        }
        if (now - lastJoltTime > SHAKE_GAP_MS) {
            joltCount = 0;
        }
        lastJoltTime = now;
        joltCount++;
        if (joltCount == JOLTS_PER_SHAKE && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
