package com.syralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startCreatesEveryModuleAndViewManager() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        ReactApplicationContext context = host.getReactContext();

        List<String> modules = new ArrayList<>();
        for (NativeModule module : context.getNativeModules()) {
            modules.add(module.getName());
        }
        assertEquals(List.of("RNAppInfo", "EventReminder", "RNLinkedMeDeepShare", "DHTextViewModule",
                "RNPLVideoPlayerManagerModule"), modules);
        List<String> viewManagers = new ArrayList<>();
        for (ViewManager viewManager : host.getViewManagers()) {
            viewManagers.add(viewManager.getName());
        }
        assertEquals(List.of("DHTextView", "RNPLVideoPlayer"), viewManagers);
        assertSame(activity, context.getCurrentActivity());
    }

    @Test
    public void keepsAppDataAndTellsWhenInBackground() {
        Intent intent = new Intent().putExtra("appData", "{\"id\":1}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("{\"id\":1}", MainActivity.appData);
        assertFalse(controller.get().isBackground());

        controller.pause();
        assertTrue(controller.get().isBackground());
        controller.newIntent(new Intent().putExtra("appData", "{\"id\":2}")).resume();
        assertEquals("{\"id\":2}", MainActivity.appData);
        assertFalse(controller.get().isBackground());
    }
}
