/*
 * Gives React Native the host app's version name and build code as module constants, and forwards
 * shake detection to JavaScript as a device event. The constructor reads the package info once and
 * registers a shake listener on a SensorManagerHelper. Each shake emits the event named by
 * DH_SEND_ENENT_TO_RN, carrying a map whose "name" entry is the current value of the name field.
 */
package com.syralia.appinfo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.syralia.utils.SensorManagerHelper;
import com.syralia.utils.WritableUtils;

import java.util.HashMap;
import java.util.Map;

public class RNAppInfoModule extends ReactContextBaseJavaModule {

  private final String packageName;
  private final String version;
  private final int versionCode;
  public static final String MODULE_NAME = "RNAppInfo";
  public SensorManagerHelper sensorHelper;
  public String DH_SEND_ENENT_TO_RN = "DH_SEND_ENENT_TO_RN";
  /**
   * Read each time a shake fires, so assigning a new value changes the "name" entry of later
   * events.
   */
  public String name="MOTION_END";

  public RNAppInfoModule(final ReactApplicationContext reactContext) {
    super(reactContext);
    PackageManager packageManager = reactContext.getPackageManager();
    this.packageName = reactContext.getPackageName();
    try {
      final PackageInfo packageInfo = packageManager.getPackageInfo(this.packageName, 0);
      this.version = packageInfo.versionName;
      this.versionCode = packageInfo.versionCode;
    } catch (final PackageManager.NameNotFoundException error) {
      // The module cannot be built without its version data, so the checked lookup failure becomes
      // an unchecked exception during module creation.
      throw new RuntimeException(error);
    }

    this.sensorHelper = new SensorManagerHelper(reactContext);
    sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
      @Override
      public void onShake() {
        WritableNativeMap data = new WritableNativeMap();
        WritableUtils.addEntry(data, "name", name);
        // The emitter is looked up on every shake rather than once in the constructor.
        DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter =
                reactContext.getJSModule(
                        DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        if (deviceEventEmitter == null) {

          throw new RuntimeException("MessageEmitter is null.");
        }
        deviceEventEmitter.emit(DH_SEND_ENENT_TO_RN, data);
      }
    });
  }

  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    // The build code is sent as a string under "version", e.g. 42 becomes "42", while
    // "shortVersion" holds the versionName as is.
    constants.put("version", Integer.toString(this.versionCode));
    constants.put("shortVersion", this.version);
    return constants;
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

}
