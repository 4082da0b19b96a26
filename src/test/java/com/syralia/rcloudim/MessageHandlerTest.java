/*
 * Drives MessageHandler the way a running app would: messages go into RongIMClient.receive, come
 * out as one "RNRCloudIM/MessagesReceived" device event per batch, and may post system
 * notifications. start replaces the JavaScript event emitter with a lambda that records each
 * event's name and array payload, so names and batches hold one entry per emitted event, in order.
 * Converted numbers appear as doubles because the bridge array is turned into Java lists. Pausing
 * or resuming the activity switches the app between background and foreground, and Robolectric's
 * NotificationManager shadow shows what was posted.
 */
package com.syralia.rcloudim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.syralia.MainActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.ProfileNotificationMessage;
import io.rong.message.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {
    /**
     * Event names in emission order; batches holds each event's payload at the same index.
     */
    private final List<String> names = new ArrayList<>();
    private final List<List<Object>> batches = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private NotificationManager notifications;

    @Before
    public void start() {
        // Each test starts with the activity resumed, which the notification test treats as the
        // foreground.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        ReactApplicationContext rc = ((ReactApplication) controller.get().getApplication()).getReactNativeHost().getReactContext();
        // Registering a Java implementation of RCTDeviceEventEmitter captures emit calls in the
        // test instead of sending them to a JavaScript runtime; the cast expects the payload to be
        // a WritableNativeArray.
        rc.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> {
                    names.add(name);
                    batches.add(((WritableNativeArray) data).toArrayList());
                });
        notifications = (NotificationManager) rc.getSystemService(Context.NOTIFICATION_SERVICE);
        // Connects as "me", the user id that mentionInfo.isMe and the mention-based group
        // notification are compared against.
        RongIMClient.connect("me");
    }

    /**
     * Every message comes from sender u1; only target id, conversation type and content vary.
     */
    private static Message received(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId("u1");
        return message;
    }

    /**
     * The sender is always Ann with no portrait, so the converted portraitUri is expected as an
     * empty string.
     */
    private static TextMessage text(String content, String extra, MentionedInfo mentionedInfo) {
        TextMessage text = TextMessage.obtain(content);
        text.setExtra(extra);
        text.setUserInfo(new UserInfo("u1", "Ann", null));
        text.setMentionedInfo(mentionedInfo);
        return text;
    }

    @Test
    public void batchEndsInOneEventWithEveryConvertedMessage() throws Exception {
        // A real 40x30 PNG is written so the image body can report thumbnailWidth 40 and
        // thumbnailHeight 30 read from the file.
        File thumb = new File(controller.get().getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageMessage image = ImageMessage.obtain(Uri.fromFile(thumb), null);
        image.setMediaUrl(Uri.parse("https://example.com/i.png"));
        LXVideoMessage video = new LXVideoMessage("https://example.com/c.jpg", "m1");
        video.setLocalFileUri("file:///v.mp4");
        video.setDurationSec(12);
        // One content of each handled kind, nine in all; index 0 is the only group message and the
        // only one with a mention.
        MessageContent[] contents = {text("hi", null, new MentionedInfo(MentionedInfo.MentionedType.PART, List.of("me"), "@me hi")),
                image, video, CommandMessage.obtain("ping", "{}"), CommandNotificationMessage.obtain("sync", "{}"),
                ContactNotificationMessage.obtain("Request", "u2", "me", "hi"), InformationNotificationMessage.obtain("Bo left"),
                ProfileNotificationMessage.obtain("Update", "{}"), GroupNotificationMessage.obtain("u2", "Add", "{}", "Bo joined")};
        Message[] sent = new Message[contents.length];
        for (int i = 0; i < contents.length; i++) {
            // Each content gets extra "e" plus its index, so the assertions can tell which extras
            // end up in the body and which at the top level.
            contents[i].setExtra("e" + i);
            sent[i] = received(i == 0 ? "g1" : "u1", i == 0 ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE, contents[i]);
        }
        sent[0].setUId("s1");
        sent[0].setSentTime(5);
        // A message-level extra on index 3 is expected to win over its content's "e3": the
        // top-level extras list has "m3" there.
        sent[3].setExtra("m3");
        // All nine messages go in one receive call, and a single event carrying all nine, in
        // order, is expected.
        RongIMClient.getInstance().receive(sent);

        assertEquals(List.of("RNRCloudIM/MessagesReceived"), names);
        List<Map<String, Object>> batch = (List) batches.get(0);
        assertEquals(contents.length, batch.size());
        Map<String, Object> t = batch.get(0);
        // Values for the group text message: targetType 3 for GROUP, sentTime 5 as set on sent[0],
        // and the direction and status codes as doubles.
        assertEquals(Arrays.asList("s1", "u1", "g1", 3.0, 2.0, 5.0, 30.0, 0.0, "RC:TxtMsg", "e0"),
                pick(t, "serverId", "senderUserId", "targetId", "targetType", "direction", "sentTime", "sentStatus", "receivedStatus", "contentType", "extra"));
        assertEquals(Map.of("userId", "u1", "name", "Ann", "portraitUri", ""), t.get("userInfo"));
        // PART comes out as type 2.0, and isMe is true because the mentioned ids contain "me", the
        // connected user.
        assertEquals(Map.of("type", 2.0, "content", "@me hi", "userIds", List.of("me"), "isMe", true), t.get("mentionInfo"));
        // The video body shows cover sizes 0 because none were set; the command and
        // command-notification bodies carry no extra, while the contact, information, profile and
        // group notification bodies carry their own.
        assertEquals(List.of(Map.of("content", "hi"),
                Map.of("thumbnailUri", Uri.fromFile(thumb).toString(), "thumbnailWidth", 40.0, "thumbnailHeight", 30.0, "originImageUrl", "https://example.com/i.png"),
                Map.of("coverImageUrl", "https://example.com/c.jpg", "coverImageHeight", 0.0, "coverImageWidth", 0.0, "mediaId", "m1", "localFileUri", "file:///v.mp4", "durationSec", 12.0),
                Map.of("name", "ping", "data", "{}"),
                Map.of("name", "sync", "data", "{}"),
                Map.of("operation", "Request", "sourceUserId", "u2", "targetUserId", "me", "message", "hi", "extra", "e5"),
                Map.of("message", "Bo left", "extra", "e6"),
                Map.of("operation", "Update", "data", "{}", "extra", "e7"),
                Map.of("operatorUserId", "u2", "operation", "Add", "data", "{}", "message", "Bo joined", "extra", "e8")),
                batch.stream().map(m -> m.get("body")).collect(Collectors.toList()));
        // Top-level extra is expected only for text, image, video and the command message with its
        // message-level extra; the other kinds leave it null.
        assertEquals(Arrays.asList("e0", "e1", "e2", "m3", null, null, null, null, null),
                batch.stream().map(m -> m.get("extra")).collect(Collectors.toList()));
    }

    /**
     * Asserting presence first, with the key as the failure message, makes a missing field fail by
     * name instead of comparing as null.
     */
    private static List<Object> pick(Map<String, Object> map, String... keys) {
        List<Object> values = new ArrayList<>();
        for (String key : keys) {
            assertTrue(key, map.containsKey(key));
            values.add(map.get(key));
        }
        return values;
    }

    @Test
    public void notificationOnlyInBackgroundAndForBlockedGroupOnlyWhenMentioned() {
        // The activity is still resumed, so even a private message posts nothing.
        RongIMClient.getInstance().receive(received("u1", Conversation.ConversationType.PRIVATE, text("hi", "{\"id\":1}", null)));
        assertEquals(0, shadowOf(notifications).size());

        // In the background a private text message is expected to post exactly one notification.
        controller.pause();
        RongIMClient.getInstance().receive(received("u1", Conversation.ConversationType.PRIVATE, text("hi", "{\"id\":2}", null)));
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's PendingIntent should open MainActivity and pass the text message's
        // extra as the appData string extra.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("{\"id\":2}", opens.getStringExtra("appData"));
        // The content text joins the sender's name and the message text as "name: text".
        assertEquals("Ann: hi", shadowOf(posted).getContentText());

        // With the group muted, a plain group message adds nothing (count stays 1), but one
        // mentioning "me" still notifies (count 2).
        RongIMClient.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, "g9",
                Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, null);
        RongIMClient.getInstance().receive(received("g9", Conversation.ConversationType.GROUP, text("hi", null, null)));
        assertEquals(1, shadowOf(notifications).size());
        RongIMClient.getInstance().receive(received("g9", Conversation.ConversationType.GROUP,
                text("hi", null, new MentionedInfo(MentionedInfo.MentionedType.PART, List.of("me"), "@me"))));
        assertEquals(2, shadowOf(notifications).size());

        // Back in the foreground, further messages post nothing.
        controller.resume();
        RongIMClient.getInstance().receive(received("u1", Conversation.ConversationType.PRIVATE, text("hi", null, null)));
        assertEquals("in front again: none", 2, shadowOf(notifications).size());
    }

    @Test
    public void branches() {
        // no statuses: the defaults; an object name the handler doesn't list: an empty body
        Message bare = Message.obtain("x", null, TextMessage.obtain("a"));
        // An object name outside the handler's list is expected to give an empty body map rather
        // than no body key.
        bare.setObjectName("X:Other");
        // convertMessage is called directly, without going through receive or an event.
        Map<String, Object> map = MessageHandler.convertMessage(bare).toHashMap();
        // With no conversation type and no statuses set, the expected values are targetType 1,
        // direction 2, receivedStatus 0 and sentStatus 1.
        assertEquals(1.0, map.get("targetType"));
        assertEquals(2.0, map.get("direction"));
        assertEquals(0.0, map.get("receivedStatus"));
        assertEquals(1.0, map.get("sentStatus"));
        assertEquals(Map.of(), map.get("body"));

        // a type nobody registered arrives content-less: no body, no user, and no notification
        controller.pause();
        Message unknown = received("u1", Conversation.ConversationType.PRIVATE, text("hi", null, null));
        // Setting the object name after the TextMessage content makes the entry expected to carry
        // neither body nor userInfo, even though content was given.
        unknown.setObjectName("X:Unknown");
        RongIMClient.getInstance().receive(unknown);
        // Index 0 is this message's event, since each test starts with empty lists.
        Map<String, Object> entry = (Map) batches.get(0).get(0);
        assertEquals("X:Unknown", entry.get("contentType"));
        assertFalse(entry.containsKey("body") || entry.containsKey("userInfo"));
        // Although the app is in the background, this message posts no notification.
        assertEquals(0, shadowOf(notifications).size());
    }
}
