/*
 * Checks the app info module's constants and its shake event using a simulated accelerometer.
 * setUp adds the sensor before the activity is built and collects every device event that
 * JavaScript would receive. read feeds evenly timed readings, so each test can shape motion
 * against the jolt and shake rules of SensorManagerHelper.
 */
package com.syralia.appinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.syralia.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNAppInfoModuleTest {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ReactApplicationContext reactContext;
    /**
     * Each entry holds an event name and its payload, in the order they were emitted.
     */
    private final List<Object[]> emitted = new ArrayList<>();
    /**
     * The sensor timestamp in nanoseconds. It only grows, so the readings stay in order.
     */
    private long time;

    @Before
    public void setUp() {
        // The device's accelerometer, there before the app starts.
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the activity exists, because the listener registers only if
        // an accelerometer is found when it is constructed.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        reactContext = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactContext();
        // Registered after setup, so only events sent during the test are collected.
        reactContext.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (eventName, data) -> emitted.add(new Object[]{eventName, data}));
    }

    /** One accelerometer reading, 60 ms after the last one. */
    private void read(float x, float y, float z) {
        // 60,000,000 ns is 60 ms, above the 50 ms update interval, so every reading is measured.
        time += 60000000L;
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).setTimestamp(time).build());
    }

    @Test
    public void constantsGiveTheManifestVersions() {
        Map<String, Object> constants = reactContext.getNativeModule(RNAppInfoModule.class).getConstants();

        // Both values come back as strings.
        assertEquals("1", constants.get("version"));
        assertEquals("1.0", constants.get("shortVersion"));
    }

    @Test
    public void aShakeEmitsMotionEndOnce() {
        for (int i = 0; i < 10; i++) {
            // x swings by 28 every 60 ms, about 467 per second, well over the jolt threshold of
            // 150. The first reading only sets the baseline, and the 2nd to 4th readings make
            // three jolts and one shake. Jolts 4 to 9 come within 500 ms of each other, so the
            // count never resets and nothing more is emitted.
            read(i % 2 == 0 ? 14f : -14f, 1f, 9.8f);
        }

        assertEquals(1, emitted.size());
        assertEquals("DH_SEND_ENENT_TO_RN", emitted.get(0)[0]);
        assertEquals("MOTION_END", ((ReadableMap) emitted.get(0)[1]).getString("name"));
    }

    @Test
    public void aDeviceLyingStillOrTiltedSlowlyEmitsNothing() {
        for (int i = 0; i < 30; i++) {
            // The largest change per reading is about 0.32 (0.3 on y and at most 0.1 on x), about
            // 5 per second over 60 ms, far below 150, so no jolt is counted.
            read(0.05f * (i % 3), 0.3f * i, 9.81f);
        }

        assertEquals(0, emitted.size());
    }
}
