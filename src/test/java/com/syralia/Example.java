/*
 * Runs the whole app once under Robolectric and prints what each native part gives back, asserting
 * nothing. It registers the calendar provider and grants calendar access before the activity
 * starts, and launches with push and link extras. It sends both JS event emitters to standard
 * output, lists module constants and view managers, then calls the LinkedMe, reminder and text
 * modules in turn. The main looper is idled after the LinkedMe calls so that work they posted to
 * the main thread prints before the reminder calls.
 */
package com.syralia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.syralia.calendar.EventReminderModule;
import com.syralia.calendar.provider.CalendarProvider;
import com.syralia.linkedme.LinkedMeModule;
import com.syralia.rubyText.DHTextView;
import com.syralia.rubyText.DHTextViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Starts the app with the stand-ins and uses each package as the JavaScript side would, printing
 * what comes back. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        // The provider must be in place before any calendar query, or the resolver finds no
        // provider for the authority.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // Both permissions are granted up front, so saveEvent below writes instead of requesting
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // appData is what getPushMessage later reads; the other three extras are available to
        // LinkedMeModule.initLinkedMeReceive, which MainActivity calls with this intent.
        Intent launch = new Intent().putExtra("appData", "{\"from\":\"push\"}")
                .putExtra("channel", "wechat").putExtra("feature", "invite").putExtra("stage", "new");
        // setup runs create, start and resume, so onCreate has already handed this intent on
        // before any module call.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        ReactApplicationContext context = host.getReactContext();
        // Events a module sends to the JS device emitter are printed here instead of reaching a JS
        // runtime.
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> System.out.println("device event " + name + ": " + data));
        context.registerJSModule(RCTEventEmitter.class,
                (tag, name, event) -> System.out.println("view event " + name + ": " + event));

        for (NativeModule module : context.getNativeModules()) {
            // The cast assumes every module extends BaseJavaModule; a null constants map prints
            // the name alone.
            Map<String, Object> constants = ((BaseJavaModule) module).getConstants();
            System.out.println("module " + module.getName() + (constants == null ? "" : " " + constants));
        }
        // The text manager is picked out of the host's view managers, so the view at the end is
        // made the same way React Native would make it.
        DHTextViewManager textManager = null;
        for (ViewManager viewManager : host.getViewManagers()) {
            System.out.println("view manager " + viewManager.getName());
            if (viewManager instanceof DHTextViewManager) {
                textManager = (DHTextViewManager) viewManager;
            }
        }

        LinkedMeModule linkedMe = context.getNativeModule(LinkedMeModule.class);
        linkedMe.getPushMessage(args -> System.out.println("getPushMessage " + Arrays.asList(args)));
        linkedMe.getInfo(args -> System.out.println("getInfo " + Arrays.asList(args)));
        // Builds the nested options a JS caller would pass: plain strings, a list of tags and a
        // control map.
        WritableMap options = Arguments.makeNativeMap(Map.of("channel", "wechat", "feature", "invite",
                "stage", "new", "tags", List.of("spring"), "control", Map.of("room", "7")));
        linkedMe.createDeepLinks(options, args -> System.out.println("createDeepLinks " + Arrays.asList(args)));
        // Runs whatever the LinkedMe calls posted to the main looper, so their callbacks print
        // before the reminder calls start.
        shadowOf(Looper.getMainLooper()).idle();

        EventReminderModule reminder = context.getNativeModule(EventReminderModule.class);
        long start = 1_800_000_000_000L;
        // The event is one hour long, and its single alarm of -900000 ms is 15 minutes before the
        // start.
        reminder.saveEvent(Arguments.makeNativeMap(Map.of("startTime", start, "endTime", start + 3_600_000,
                "title", "Reading", "location", "Library", "notes", "Chapter 3", "isAllDay", false,
                "alarms", List.of(-900_000))), print("saveEvent"));
        // A window of one millisecond on each side of the start is enough to find the event just
        // saved.
        reminder.findEvents(Arguments.makeNativeMap(Map.of("startTime", start - 1, "endTime", start + 1)),
                print("findEvents"));

        // createView needs a ThemedReactContext, built here from the React context and the running
        // activity.
        DHTextView text = textManager.createView(new ThemedReactContext(context, activity));
        textManager.setText(text, "Hello, ruby text.");
        System.out.println("DHTextView text: " + text.getText());
    }

    /**
     * Both resolve and reject print under the call's name, so each reminder result shows up in the
     * output.
     */
    private static Promise print(String name) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                System.out.println(name + " " + value);
            }

            @Override
            public void reject(String message) {
                System.out.println(name + " rejected: " + message);
            }
        };
    }
}
