package com.syralia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.react.ReactActivity;
import com.syralia.linkedme.LinkedMeModule;
import com.syralia.rcloudim.MessageHandler;

/**
 * The app's only activity. It keeps the push data it was opened with for getPushMessage and hands
 * its intent to LinkedMe.
 */
public class MainActivity extends ReactActivity {
    /**
     * The "appData" extra of the intent that opened the activity, until JS reads it.
     */
    public static String appData;
    private static View lastView;
    private boolean background;

    /**
     * The view touched last.
     */
    public static void setLastView(View view) {
        lastView = view;
    }

    public boolean isBackground() {
        return background;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageHandler.getInstance().setContext(getReactNativeHost().getReactContext());
        // A recreated activity has handed its intent on already.
        if (savedInstanceState == null) {
            receive(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        receive(intent);
    }

    private void receive(Intent intent) {
        appData = intent.getStringExtra("appData");
        LinkedMeModule.initLinkedMeReceive(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        background = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        background = true;
    }
}
