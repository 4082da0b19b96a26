/*
 * Tests the module that reports link data to JavaScript, fetched from the React context of a
 * running MainActivity. getInfo should pass the launching intent's extras to a callback once,
 * createDeepLinks should turn an option map into a link URL, and failures should come back as
 * error maps. Each test gets the module through start, and every callback invocation is recorded
 * in order in calls so assertions can index it. Where the module posts work to the main looper,
 * the test idles the looper before checking.
 */
package com.syralia.linkedme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.syralia.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LinkedMeModuleTest {
    /**
     * Kept so a test can later drive the same activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * Records each invocation's argument array; the assertions read index 0 as the error slot and
     * index 1 as the result.
     */
    private final Callback callback = args -> calls.add(args);

    /**
     * setup runs the activity through create, start and resume with the given intent, then the
     * module instance registered in the application's React context is looked up, so it sees that
     * activity and its launch extras.
     */
    private LinkedMeModule start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return ((ReactApplication) controller.get().getApplication()).getReactNativeHost().getReactContext()
                .getNativeModule(LinkedMeModule.class);
    }

    /**
     * Mirrors the extras built in getInfoGivesTheLaunchLinkOnce: plain strings, tags as a list and
     * control as a nested map, so one map serves as both link input and expected info.
     */
    private static Map<String, Object> options() {
        Map<String, Object> options = new HashMap<>();
        options.put("channel", "wechat");
        options.put("feature", "invite");
        options.put("stage", "new user");
        options.put("tags", Arrays.asList("spring", "friends"));
        options.put("control", Map.of("room", "42"));
        return options;
    }

    @Test
    public void getInfoGivesTheLaunchLinkOnce() {
        HashMap<String, String> control = new HashMap<>();
        control.put("room", "42");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("channel", "wechat").putExtra("feature", "invite").putExtra("stage", "new user")
                .putStringArrayListExtra("tags", new ArrayList<>(Arrays.asList("spring", "friends")))
                .putExtra("control", control);
        LinkedMeModule module = start(intent);

        // The second call shows the info is consumed: the first call yields the extras, the second
        // an empty map, and both have a null error.
        module.getInfo(callback);
        module.getInfo(callback);

        assertEquals(2, calls.size());
        assertNull(calls.get(0)[0]);
        // The string-list extra must come back as a list and the HashMap extra as a nested map for
        // toHashMap to equal options() exactly.
        assertEquals(options(), ((ReadableMap) calls.get(0)[1]).toHashMap());
        assertNull(calls.get(1)[0]);
        assertEquals(new HashMap<>(), ((ReadableMap) calls.get(1)[1]).toHashMap());
    }

    @Test
    public void createDeepLinksMakesALinkFromTheOptions() {
        LinkedMeModule module = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        module.createDeepLinks(Arguments.makeNativeMap(options()), callback);
        // The link is delivered through the main looper, so idling runs the posted work and the
        // callback has fired before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls.size());
        assertNull(calls.get(0)[0]);
        Uri link = Uri.parse((String) calls.get(0)[1]);
        // Parameters are checked one by one, so their order in the URL is free; tags must repeat
        // as two parameters, and the control map's room key must become a top-level parameter.
        assertEquals("localhost", link.getHost());
        assertEquals("wechat", link.getQueryParameter("channel"));
        assertEquals("invite", link.getQueryParameter("feature"));
        assertEquals("new user", link.getQueryParameter("stage"));
        assertEquals(Arrays.asList("spring", "friends"), link.getQueryParameters("tags"));
        assertEquals("42", link.getQueryParameter("room"));
    }

    @Test
    public void failuresReachJavaScriptAsErrorMaps() {
        LinkedMeModule module = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        // After a failed jump getInfo gives the {code, message} map alone.
        LinkedMeModule.setFaildCodeMessage("500", "jump failed");
        // After the static failure setter, getInfo is expected to answer with a single argument
        // holding only the code and message map.
        module.getInfo(callback);
        // Without an activity no link can be made.
        controller.pause().stop().destroy();
        // Called after the activity is destroyed; the error map expected here uses the key "error"
        // with code -1, not the "message" key of the getInfo failure.
        module.createDeepLinks(Arguments.makeNativeMap(options()), callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, calls.size());
        // Error calls pass one argument only, unlike success calls, which pass null and then the
        // value.
        assertEquals(1, calls.get(0).length);
        assertEquals(Map.of("code", "500", "message", "jump failed"), ((ReadableMap) calls.get(0)[0]).toHashMap());
        assertEquals(1, calls.get(1).length);
        ReadableMap error = (ReadableMap) calls.get(1)[0];
        assertEquals(-1, error.getInt("code"));
        assertEquals("No activity to create the link from", error.getString("error"));
    }
}
