// Stand-in for React Native's BaseJavaModule: a native module with optional constants.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
    /** The constants JavaScript reads from the module; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
