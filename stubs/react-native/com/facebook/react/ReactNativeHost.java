// Stand-in for React Native's ReactNativeHost. In place of the bridge's instance manager it makes the one
// React context from the app's packages: their native modules and view managers.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactApplicationContext mReactContext;
    private final List<ViewManager> mViewManagers = new ArrayList<>();

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /** The context, made on the first call. */
    public ReactApplicationContext getReactContext() {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                mReactContext.addNativeModules(reactPackage.createNativeModules(mReactContext));
                mViewManagers.addAll(reactPackage.createViewManagers(mReactContext));
            }
        }
        return mReactContext;
    }

    public List<ViewManager> getViewManagers() {
        getReactContext();
        return mViewManagers;
    }
}
