/*
 * Receives instant messages from the RongIMClient SDK, turns each into a React Native map and
 * emits every batch to JavaScript as one array, then may post an Android notification for the
 * message that ended the batch. A single shared instance registers itself as the SDK's receive
 * listener on the first getInstance call. setContext must supply a ReactContext first, because
 * emitting and notifying both return quietly while the context is null. setGroupNames supplies the
 * titles for group notifications, and convertMessage is static so other code can build the same
 * map shape. Notification filtering asks the SDK for blocked group conversations and waits for the
 * answer.
 */
package com.syralia.rcloudim;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.syralia.MainActivity;
import com.syralia.R;
import com.syralia.utils.WritableUtils;
import com.google.android.gms.common.images.Size;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class MessageHandler implements RongIMClient.OnReceiveMessageListener {
    /**
     * Created on the first getInstance call and reused after that, so receive state and the
     * context are shared by every caller.
     */
    private static MessageHandler instance = null;
    private ReactContext context;
    private final Random random = new Random();
    /**
     * Holds the messages of the batch now arriving; onReceived adds to it on every call and
     * empties it only after a call with left equal to 0.
     */
    private final List<Message> messageBuffer = new ArrayList<>();
    /**
     * Maps a group target id to its display name and is read only for GROUP conversations.
     * setGroupNames stores the caller's map reference itself, so later changes to that map show up
     * here. An id with no entry gives a null title.
     */
    private Map<String, String> groupNames = new HashMap<>();

    public static MessageHandler getInstance() {
        if (instance == null) {
            instance = new MessageHandler();
            // Registration sits inside the null check, so the listener is set once, when the
            // instance is first created.
            RongIMClient.setOnReceiveMessageListener(instance);
        }
        return instance;
    }

    public void setContext(final ReactContext context) {
        this.context = context;
    }

    public void setGroupNames(final Map<String, String> groupNames) {
        this.groupNames = groupNames;
    }

    /**
     * Called by the SDK once per incoming message; left is how many messages of the batch are
     * still to come. For example, three messages arriving with left 2, 1, 0: the first two are
     * only buffered, and the third flushes an array of all three maps.
     */
    @Override
    public boolean onReceived(final Message message, final int left) {
        messageBuffer.add(message);
        if (left == 0) {
            if (messageBuffer.size() == 0) {
                return true;
            }
            WritableNativeArray array = new WritableNativeArray();
            for (Message m : messageBuffer) {
                array.pushMap(convertMessage(m));
            }
            sendEvent("RNRCloudIM/MessagesReceived", array);
            // Only the message that closed the batch is checked for a notification; earlier
            // messages in the same batch reach JavaScript but get no notification of their own.
            sendNotification(message);
            // Clearing after the emit means the next batch starts empty.
            messageBuffer.clear();
        }

        return true;
    }

    /**
     * Map overload: with no context set the event is dropped without error, and a context that
     * yields no emitter raises a RuntimeException.
     */
    public void sendEvent(String eventName, @Nullable WritableMap params) {
        Log.d("Dubug_JaneDoe","MessageHandler.sendEvent");
        if (this.context == null) {
            return;
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        if (emitter == null) {
            throw new RuntimeException("MessageEmitter is null.");
        }
        emitter.emit(eventName, params);
    }

    /**
     * Array overload, used by onReceived to send a whole batch; null handling matches the map
     * overload.
     */
    public void sendEvent(String eventName, @Nullable WritableArray params) {
        if (this.context == null) {
            return;
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        if (emitter == null) {
            throw new RuntimeException("MessageEmitter is null.");
        }
        emitter.emit(eventName, params);
    }

    /**
     * Chooses notification text by the message's object name. Text, image and video messages need
     * the app to be in the background and their target id to be absent from the blocked GROUP
     * list. Contact and group notices skip both checks. Any other type returns without notifying.
     */
    private void sendNotification(final Message message) {

        if (this.context == null) {
            return;
        }

        // May be null when no activity is attached; a null activity counts as background, so a
        // notification is still posted. The cast assumes the current activity is a MainActivity.
        MainActivity activity = (MainActivity) context.getCurrentActivity();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("新的消息")
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        // Only group conversations get a title; private messages show no title line.
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            builder.setContentTitle(groupNames.get(message.getTargetId()));
        }

        // The content's extra string, carried to MainActivity as the "appData" intent extra when
        // the notification is tapped. It stays null only on branches that return early.
        String appData = null;

        if (message.getObjectName().equals("RC:TxtMsg")) {
            if(activity != null && !activity.isBackground()){
                return; //前台 不需要发本地通知
            }
            TextMessage textMessage = (TextMessage) message.getContent();
            appData = textMessage.getExtra();
            UserInfo userInfo = textMessage.getUserInfo();
            StringBuilder contentBuilder = new StringBuilder();
            // The sender prefix needs a non-empty name; for example, the name "Ann" puts "Ann: "
            // before the text.
            if (userInfo != null && userInfo.getName() != null && userInfo.getName().length() > 0) {
                contentBuilder.append(String.format("%s: ", userInfo.getName()));
            }
            MentionedInfo mentionedInfo = textMessage.getMentionedInfo();
            // A mention of the current user skips the blocked-conversation lookup, so a mention
            // still notifies from a blocked group.
            if (isMentionedMe(mentionedInfo)) {
                contentBuilder.append("[提到了你]");
            } else {
                // This waits on the SDK callback, and the match is by target id alone against
                // GROUP conversations.
                List<Conversation> blockedConversations = getBlockedConversation(Conversation.ConversationType.GROUP);
                for (final Conversation conversation : blockedConversations) {
                    if (conversation.getTargetId().equals(message.getTargetId())) {
                        return;
                    }
                }
            }
            // When the current user is mentioned and the mention carries its own content, that
            // content is shown in place of the message text.
            if (isMentionedMe(mentionedInfo) && mentionedInfo.getMentionedContent() != null)
                contentBuilder.append(mentionedInfo.getMentionedContent());
            else
                contentBuilder.append(textMessage.getContent());
            builder.setContentText(contentBuilder.toString());
        } else if (message.getObjectName().equals("RC:ImgMsg")) {
            // Same foreground rule as text messages: no local notification while the activity
            // reports it is not in the background.
            if(activity != null && !activity.isBackground()){
                return; //前台 不需要发本地通知
            }
            // Image messages have no mention exception, so a blocked group always suppresses them.
            List<Conversation> blockedConversations = getBlockedConversation(Conversation.ConversationType.GROUP);
            for (final Conversation conversation : blockedConversations) {
                if (conversation.getTargetId().equals(message.getTargetId())) {
                    return;
                }
            }
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            appData = imageMessage.getExtra();
            StringBuilder contentBuilder = new StringBuilder();
            UserInfo userInfo = message.getContent().getUserInfo();
            if (userInfo != null && userInfo.getName() != null && userInfo.getName().length() > 0) {
                contentBuilder.append(String.format("%s: ", userInfo.getName()));
            }
            // The body is the sender prefix followed by a fixed marker, not the image itself.
            builder.setContentText(contentBuilder.append("[图片]").toString());
        } else if (message.getObjectName().equals("LX:VideoMsg")) {
            if(activity != null && !activity.isBackground()){
                return; //前台 不需要发本地通知
            }
            List<Conversation> blockedConversations = getBlockedConversation(Conversation.ConversationType.GROUP);
            for (final Conversation conversation : blockedConversations) {
                if (conversation.getTargetId().equals(message.getTargetId())) {
                    return;
                }
            }
            // The cast follows from the "LX:VideoMsg" object name match; the notification shows a
            // fixed marker instead of the video.
            LXVideoMessage videoMessage = (LXVideoMessage) message.getContent();
            appData = videoMessage.getExtra();
            StringBuilder contentBuilder = new StringBuilder();
            UserInfo userInfo = message.getContent().getUserInfo();
            if (userInfo != null && userInfo.getName() != null && userInfo.getName().length() > 0) {
                contentBuilder.append(String.format("%s: ", userInfo.getName()));
            }
            builder.setContentText(contentBuilder.append("[视频]").toString());
        } else if (message.getObjectName().equals("RC:ContactNtf")) {
            // Contact notices skip the foreground and blocked checks, so they notify even while
            // the app is in the foreground.
            ContactNotificationMessage content = (ContactNotificationMessage) message.getContent();
            appData = content.getExtra();
            builder.setContentText(content.getMessage());
        } else if (message.getObjectName().equals("RC:GrpNtf")) {
            GroupNotificationMessage content = (GroupNotificationMessage) message.getContent();
            appData = content.getExtra();
            builder.setContentText(content.getMessage());
        } else {
            return;
        }

        NotificationManager systemService = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this.context, MainActivity.class);
        notificationIntent.putExtra("appData", appData);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, because intent equality ignores extras. Each new notification replaces
        // the stored appData, so tapping an older one delivers the newest value.
        PendingIntent pi = PendingIntent.getActivity(this.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);

        // A random id under one fixed tag posts each notification separately instead of replacing
        // the previous one.
        systemService.notify("SyraLia", random.nextInt(), builder.build());
    }

    /**
     * Builds the map for one message: common header fields, then optional userInfo and
     * mentionInfo, then a body keyed on the object name. With no content, the header fields are
     * all that is returned.
     */
    public static WritableNativeMap convertMessage(Message message) {
        WritableNativeMap map = new WritableNativeMap();
        Conversation.ConversationType conversationType = message.getConversationType();
        // Null enum fields get defaults so JavaScript always receives numbers: PRIVATE type,
        // RECEIVE direction, received flag 0 and sent status value 1.
        int conversationTypeValue = (conversationType == null ? Conversation.ConversationType.PRIVATE : conversationType).getValue();
        Message.MessageDirection messageDirection = message.getMessageDirection();
        int messageDirectionValue = (messageDirection == null ? Message.MessageDirection.RECEIVE : messageDirection).getValue();
        Message.ReceivedStatus receivedStatus = message.getReceivedStatus();
        int receivedStatusFlag = (receivedStatus == null ? 0 : receivedStatus.getFlag());
        Message.SentStatus sentStatus = message.getSentStatus();
        int sentStatusValue = (sentStatus == null ? 1 : sentStatus.getValue());

        WritableUtils.addEntry(map, "id", message.getMessageId());
        WritableUtils.addEntry(map, "serverId", message.getUId());
        WritableUtils.addEntry(map, "senderUserId", message.getSenderUserId());
        WritableUtils.addEntry(map, "targetType", conversationTypeValue);
        WritableUtils.addEntry(map, "targetId", message.getTargetId());
        WritableUtils.addEntry(map, "direction", messageDirectionValue);
        WritableUtils.addEntry(map, "receivedTime", message.getReceivedTime());
        WritableUtils.addEntry(map, "receivedStatus", receivedStatusFlag);
        WritableUtils.addEntry(map, "sentTime", message.getSentTime());
        WritableUtils.addEntry(map, "sentStatus", sentStatusValue);
        WritableUtils.addEntry(map, "contentType", message.getObjectName());

        // The message-level extra is written first; text, image and video branches write "extra"
        // again below from their content.
        WritableUtils.addEntry(map,"extra",message.getExtra());

        MessageContent content = message.getContent();
        if (content == null) {
            return map;
        }
        UserInfo userInfo = content.getUserInfo();
        // userInfo is added only when both id and name are non-null; a missing portrait URI
        // becomes an empty string, not a null entry.
        if (userInfo != null && userInfo.getUserId() != null && userInfo.getName() != null) {
            WritableNativeMap nativeMap = new WritableNativeMap();
            WritableUtils.addEntry(nativeMap, "userId", userInfo.getUserId());
            WritableUtils.addEntry(nativeMap, "name", userInfo.getName());
            String portrait = userInfo.getPortraitUri() != null ? userInfo.getPortraitUri().toString() : null;
            WritableUtils.addEntry(nativeMap, "portraitUri", portrait != null ? portrait : "");
            WritableUtils.addEntry(map, "userInfo", nativeMap);
        }
        MentionedInfo mentionedInfo = content.getMentionedInfo();
        if (mentionedInfo != null) {
            WritableNativeMap nativeMap = new WritableNativeMap();
            WritableUtils.addEntry(nativeMap, "type", mentionedInfo.getType().getValue());
            WritableUtils.addEntry(nativeMap, "content", mentionedInfo.getMentionedContent());
            // A null user id list is sent as an empty list, so "userIds" is always an array.
            WritableUtils.addEntry(nativeMap, "userIds", mentionedInfo.getMentionedUserIdList() == null ? new ArrayList<>() : mentionedInfo.getMentionedUserIdList());
            WritableUtils.addEntry(nativeMap, "isMe", isMentionedMe(mentionedInfo));
            WritableUtils.addEntry(map, "mentionInfo", nativeMap);
        }


        WritableNativeMap body = new WritableNativeMap();
        if (message.getObjectName().equals("RC:TxtMsg")) {
            TextMessage textMessage = (TextMessage) content;
            WritableUtils.addEntry(body, "content", textMessage.getContent());

            WritableUtils.addEntry(map, "extra", textMessage.getExtra());

        } else if (message.getObjectName().equals("RC:ImgMsg")) {
            ImageMessage imageMessage = (ImageMessage) content;
            // The thumbnail size comes from decoding the bounds of the file at the URI's path, not
            // from fields of the message.
            WritableUtils.addEntry(body, "thumbnailUri", imageMessage.getThumUri().toString());
            Size size = getImageSize(imageMessage.getThumUri());
            WritableUtils.addEntry(body, "thumbnailHeight", size.getHeight());
            WritableUtils.addEntry(body, "thumbnailWidth", size.getWidth());
            // The local path is preferred over the remote media URL; when both are null,
            // "originImageUrl" is left out.
            if (imageMessage.getLocalPath() != null) {
                WritableUtils.addEntry(body, "originImageUrl", imageMessage.getLocalPath().toString());
            } else if (imageMessage.getMediaUrl() != null) {
                WritableUtils.addEntry(body, "originImageUrl", imageMessage.getMediaUrl().toString());
            }

            WritableUtils.addEntry(map,"extra",imageMessage.getExtra());

        } else if (message.getObjectName().equals("LX:VideoMsg")) {
            LXVideoMessage lxVideoMessage = (LXVideoMessage) content;
            WritableUtils.addEntry(body,"coverImageUrl",lxVideoMessage.getCoverImageUrl());
            WritableUtils.addEntry(body,"coverImageHeight",lxVideoMessage.getCoverImageHeight());
            WritableUtils.addEntry(body,"coverImageWidth",lxVideoMessage.getCoverImageWidth());
            WritableUtils.addEntry(body,"mediaId",lxVideoMessage.getMediaId());
            WritableUtils.addEntry(body,"localFileUri",lxVideoMessage.getLocalFileUri());
            WritableUtils.addEntry(body,"durationSec",lxVideoMessage.getDurationSec());
            WritableUtils.addEntry(map,"extra",lxVideoMessage.getExtra());

        } else if (message.getObjectName().equals("RC:CmdMsg")) {
            CommandMessage commandMessage = (CommandMessage) content;
            WritableUtils.addEntry(body, "name", commandMessage.getName());
            WritableUtils.addEntry(body, "data", commandMessage.getData());
        } else if (message.getObjectName().equals("RC:CmdNtf")) {
            CommandNotificationMessage commandNotificationMessage = (CommandNotificationMessage) content;
            WritableUtils.addEntry(body, "name", commandNotificationMessage.getName());
            WritableUtils.addEntry(body, "data", commandNotificationMessage.getData());
        } else if (message.getObjectName().equals("RC:GrpNtf")) {
            // Notice types put their extra inside body, unlike text, image and video, which write
            // it to the top-level map.
            GroupNotificationMessage groupNotificationMessage = (GroupNotificationMessage) content;
            WritableUtils.addEntry(body, "operatorUserId", groupNotificationMessage.getOperatorUserId());
            WritableUtils.addEntry(body, "operation", groupNotificationMessage.getOperation());
            WritableUtils.addEntry(body, "data", groupNotificationMessage.getData());
            WritableUtils.addEntry(body, "message", groupNotificationMessage.getMessage());
            WritableUtils.addEntry(body, "extra", groupNotificationMessage.getExtra());
        } else if (message.getObjectName().equals("RC:ProfileNtf")) {
            ProfileNotificationMessage profileNotificationMessage = (ProfileNotificationMessage) content;
            WritableUtils.addEntry(body, "operation", profileNotificationMessage.getOperation());
            WritableUtils.addEntry(body, "data", profileNotificationMessage.getData());
            WritableUtils.addEntry(body, "extra", profileNotificationMessage.getExtra());
        } else if (message.getObjectName().equals("RC:ContactNtf")) {
            ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage) content;
            WritableUtils.addEntry(body, "operation", contactNotificationMessage.getOperation());
            WritableUtils.addEntry(body, "sourceUserId", contactNotificationMessage.getSourceUserId());
            WritableUtils.addEntry(body, "targetUserId", contactNotificationMessage.getTargetUserId());
            WritableUtils.addEntry(body, "message", contactNotificationMessage.getMessage());
            WritableUtils.addEntry(body, "extra", contactNotificationMessage.getExtra());

        } else if (message.getObjectName().equals("RC:InfoNtf")) {
            InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) content;
            WritableUtils.addEntry(body, "message", informationNotificationMessage.getMessage());
            WritableUtils.addEntry(body, "extra", informationNotificationMessage.getExtra());
        }
        // Object names with no branch above, such as unlisted SDK types, still get a "body" key
        // holding an empty map.
        WritableUtils.addEntry(map, "body", body);
        return map;
    }

    /**
     * inJustDecodeBounds reads only the header, so no pixel memory is allocated. When the file
     * cannot be decoded, BitmapFactory leaves outWidth and outHeight at -1, and that size is
     * returned.
     */
    private static Size getImageSize(final Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * True when the mention type is ALL, or when the current user id is in the mentioned list. For
     * example, type USER with list ["a","b"] and current user "b" gives true. A null list with a
     * non-ALL type gives false.
     */
    private static boolean isMentionedMe(MentionedInfo mentionedInfo) {
        if (mentionedInfo == null) {
            return false;
        }
        String userId = RongIMClient.getInstance().getCurrentUserId();
        if (mentionedInfo.getType() == MentionedInfo.MentionedType.ALL
                || (mentionedInfo.getMentionedUserIdList() != null && mentionedInfo.getMentionedUserIdList().contains(userId))) {
            return true;
        }
        return false;
    }

    // Blocks the calling thread until the SDK has returned the blocked conversations.
    private static List<Conversation> getBlockedConversation(Conversation.ConversationType... conversationTypes) {
        // Filled by the success callback and read only after the latch opens. On error or a null
        // result the list stays empty, so no conversation counts as blocked.
        final List<Conversation> blockedConversation = new ArrayList<>();
        // A count of one lets whichever callback fires first release the waiting thread.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        RongIMClient.getInstance().getBlockedConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations != null) {
                    blockedConversation.addAll(conversations);
                }
                countDownLatch.countDown();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                countDownLatch.countDown();
            }
        }, conversationTypes);
        // An interrupt ends the wait early, and the list is returned as it stands, possibly still
        // empty.
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
        }
        return blockedConversation;
    }

}
