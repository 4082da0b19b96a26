// Stand-in for React Native's ReactActivity: starts the app's React context and hands it the activity
// from its resume until it is destroyed.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
    protected final ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getReactNativeHost().getReactContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactNativeHost().getReactContext().onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getReactNativeHost().getReactContext().getCurrentActivity() == this) {
            getReactNativeHost().getReactContext().onHostDestroy();
        }
    }
}
