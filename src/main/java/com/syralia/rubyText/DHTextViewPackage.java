/*
 * Registers the rubyText pieces with React Native: DHTextViewModule for the snapshot and clipping
 * methods, and DHTextViewManager for the DHTextView component.
 */
package com.syralia.rubyText;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class DHTextViewPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(new NativeModule[]{new DHTextViewModule(reactContext)});
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.asList(new ViewManager[]{new DHTextViewManager()});
    }
}
