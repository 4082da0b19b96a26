/*
 * Sets up the application object that React Native asks for its host, and starts the IM client
 * when the process starts. The host builds its package list from getPackages, and onCreate
 * initialises the IM client before it registers the custom video message type.
 */
package com.syralia;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.syralia.rcloudim.LXVideoMessage;
import com.syralia.rubyText.DHTextViewPackage;
import com.syralia.videoPlayer.ReactVideoPlayerPackage;

import java.util.Arrays;
import java.util.List;

import io.rong.imlib.RongIMClient;

/**
 * Lists the React packages and starts the IM SDK with the app's own message type.
 */
public class MainApplication extends Application implements ReactApplication {
    /**
     * One host for the whole process; MainActivity and the tests reach the React context through
     * it.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // This order sets the order of modules and view managers that MainActivityTest
            // expects: SyraliaPackage's modules come first, then the text and video ones.
            return Arrays.<ReactPackage>asList(
                    new SyraliaPackage(),
                    new DHTextViewPackage(),
                    new ReactVideoPlayerPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialisation runs first, so the custom message type below is added to a client that
        // has already started.
        RongIMClient.init(this);
        RongIMClient.registerMessageType(LXVideoMessage.class);
    }
}
