/*
 * Supplies the app's own native modules to React Native, and no views. Each call to
 * createNativeModules builds new module instances bound to the context it is given.
 */
package com.syralia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.syralia.appinfo.RNAppInfoModule;
import com.syralia.calendar.EventReminderModule;
import com.syralia.linkedme.LinkedMeModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app info, event reminder and LinkedMe modules.
 */
public class SyraliaPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // MainActivityTest expects the first three module names in this order.
        return Arrays.<NativeModule>asList(
                new RNAppInfoModule(reactContext),
                new EventReminderModule(reactContext),
                new LinkedMeModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The view managers come from the other packages listed in MainApplication.
        return Collections.emptyList();
    }
}
