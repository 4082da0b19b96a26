/*
 * Checks that starting MainActivity wires up the React host, and that push data from intents
 * reaches JavaScript only once. The first test compares module and view-manager names with the
 * package order in MainApplication. The second test takes the activity through a launch, a new
 * intent and a recreate, polling getPushMessage after each, to show which appData is still
 * pending.
 */
package com.syralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.syralia.linkedme.LinkedMeModule;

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
        // buildActivity with no intent extras gives a launch without appData.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        ReactApplicationContext context = host.getReactContext();

        List<String> modules = new ArrayList<>();
        for (NativeModule module : context.getNativeModules()) {
            modules.add(module.getName());
        }
        // The order follows MainApplication's packages: SyraliaPackage's three modules, then the
        // text module, then the video module.
        assertEquals(List.of("RNAppInfo", "EventReminder", "RNLinkedMeDeepShare", "DHTextViewModule",
                "RNPLVideoPlayerManagerModule"), modules);
        List<String> viewManagers = new ArrayList<>();
        for (ViewManager viewManager : host.getViewManagers()) {
            viewManagers.add(viewManager.getName());
        }
        assertEquals(List.of("DHTextView", "RNPLVideoPlayer"), viewManagers);
        // The React context must point at this activity, since modules that start requests from
        // the activity use it.
        assertSame(activity, context.getCurrentActivity());
    }

    @Test
    public void getPushMessageGivesTheAppDataOfTheLaunchingOrNewIntentOnceEvenAfterARecreate() {
        // A local notification's content intent carries appData; with the app running it comes as a new intent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("appData", "{\"id\":1}")).setup();
        LinkedMeModule module = ((ReactApplication) controller.get().getApplication()).getReactNativeHost()
                .getReactContext().getNativeModule(LinkedMeModule.class);
        List<Object> given = new ArrayList<>();
        // The callback reads appData from its second argument; a call that passes nothing pending
        // adds no entry.
        Callback callback = args -> given.add(((ReadableMap) args[1]).getString("appData"));

        module.getPushMessage(callback);
        // The second poll finds the first value already taken, so the list still holds one entry.
        module.getPushMessage(callback);
        // onNewIntent replaces both the activity's intent and the pending appData with {"id":2}.
        controller.pause().newIntent(new Intent().putExtra("appData", "{\"id\":2}")).resume();
        module.getPushMessage(callback);
        // The recreated activity gets saved state, so onCreate skips receive. Without that check,
        // the current intent's {"id":2} would be handed on again and a third entry would appear.
        controller.recreate();   // a configuration change the activity does not handle
        module.getPushMessage(callback);

        // Four polls give two values: one for the launch and one for the new intent.
        assertEquals(List.of("{\"id\":1}", "{\"id\":2}"), given);
    }
}
