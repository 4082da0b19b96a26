/*
 * Checks the push-notification broadcast receiver by sending the clicked and arrived actions to
 * the application and looking at which activity, if any, is started. A click should open
 * MainActivity with a conversation URI, the push data as appData and a JSON options string; that
 * activity then hands appData to LinkedMeModule.getPushMessage. Broadcasts are delivered on the
 * main looper, so each test idles it before looking for started activities.
 */
package com.syralia.rcloudim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.WritableMap;
import com.syralia.MainActivity;
import com.syralia.linkedme.LinkedMeModule;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNNotificationReceiverTest {
    /**
     * Tags the intent with push type "RONG" and attaches the message as the "message" extra.
     */
    private static Intent push(String action, PushNotificationMessage message) {
        return new Intent(action).putExtra("pushType", "RONG").putExtra("message", message);
    }

    @Test
    public void clickedPushOpensMainActivityWhichGivesItsAppData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String data = "{\"room\":\"r1\"}";
        app.sendBroadcast(push(PushMessageReceiver.ACTION_MESSAGE_CLICKED,
                new PushNotificationMessage("p7x", "hello", data, "{\"x\":1}", "true")));
        // Runs the broadcast so the receiver has started its activity before the check.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent is resolved through the package manager, so any intent that resolves
        // to MainActivity passes.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // Both pushData and extra carry the URI-encoded data here, and pushContent is the message
        // text "hello".
        assertEquals("rong://com.syralia/conversation?isFromPush=true&pushData=" + Uri.encode(data)
                + "&pushContent=hello&extra=" + Uri.encode(data), started.getDataString());
        assertEquals(data, started.getStringExtra("appData"));
        JSONObject options = new JSONObject(started.getStringExtra("options"));
        assertEquals("r1", options.getJSONObject("appData").getString("room"));
        // JavaScript's JSON.parse takes no bare words: the id must come quoted.
        assertEquals("{\"appData\":" + data + ",\"rc\":{\"tId\":123,\"id\":\"p7x\",\"ext\":" + data + "}}",
                started.getStringExtra("options"));

        // A new MainActivity launched with the started intent serves as the link module's source;
        // getPushMessage should pass appData as its second argument.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        LinkedMeModule linkedMe = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactContext().getNativeModule(LinkedMeModule.class);
        List<Object> given = new ArrayList<>();
        linkedMe.getPushMessage(args -> given.add(((WritableMap) args[1]).toHashMap()));
        assertEquals(List.of(Map.of("appData", data)), given);
    }

    @Test
    public void arrivedPushIsLeftToTheSdkAndClickFallsBackToExtra() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED,
                new PushNotificationMessage("8", "hello", "", "{\"x\":1}", "false")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(push(PushMessageReceiver.ACTION_MESSAGE_CLICKED,
                new PushNotificationMessage("8", "hello", "", "{\"x\":1}", "false")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"x\":1}", shadowOf(app).getNextStartedActivity().getStringExtra("appData"));
    }
}
