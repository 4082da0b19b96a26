// Stand-in for the RongCloud IM SDK's RongIMClient (the SDK and its server are not served); only what the app calls, plus connect and receive in the server's place.
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.ProfileNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The client of one app process: the connected user, the conversations set to do-not-disturb, and
 * the receive path that hands each batch from the server to the listener.
 */
public class RongIMClient {
    public interface OnReceiveMessageListener {
        /** left: how many messages of the same batch still follow this one. */
        boolean onReceived(Message message, int left);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        NOT_CONNECTED
    }

    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private static OnReceiveMessageListener receiveMessageListener;
    private static RongIMClient instance = new RongIMClient();

    private String currentUserId;
    private final Map<String, Conversation> blockedConversations = new LinkedHashMap<>();
    private int lastMessageId;

    /** Starts a fresh client (no user, nothing blocked) that knows the SDK's own message types. */
    public static void init(Context context) {
        instance = new RongIMClient();
        for (Class<? extends MessageContent> type : Arrays.asList(TextMessage.class, ImageMessage.class,
                CommandMessage.class, CommandNotificationMessage.class, ContactNotificationMessage.class,
                GroupNotificationMessage.class, InformationNotificationMessage.class, ProfileNotificationMessage.class)) {
            registerMessageType(type);
        }
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /** Maps the type's @MessageTag name to it, so received messages of that name keep their content. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        messageTypes.put(tag.value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /** Stands in for connecting with a token: there is no server to resolve one, so the user id it stands for is given. */
    public static void connect(String userId) {
        instance.currentUserId = userId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /** Answers on the calling thread; the callback may be null. */
    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            Conversation.ConversationNotificationStatus status, ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (currentUserId == null) {
            if (callback != null) {
                callback.onError(ErrorCode.NOT_CONNECTED);
            }
            return;
        }
        if (status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
            blockedConversations.put(type + ":" + targetId, Conversation.obtain(type, targetId));
        }
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    /** The do-not-disturb conversations of the given types; answers on the calling thread. */
    public void getBlockedConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        if (currentUserId == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        List<Conversation> result = new ArrayList<>();
        for (Conversation conversation : blockedConversations.values()) {
            if (Arrays.asList(types).contains(conversation.getConversationType())) {
                result.add(conversation);
            }
        }
        callback.onSuccess(result);
    }

    /**
     * The receive path for one batch from the server: each message is stored (local id, received
     * time, direction RECEIVE, unread), loses its content when no registered type has its object
     * name (the SDK cannot decode it), and goes to the listener in order with the count left.
     */
    public void receive(Message... batch) {
        for (int i = 0; i < batch.length; i++) {
            Message message = batch[i];
            message.setMessageId(++lastMessageId);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setReceivedTime(System.currentTimeMillis());
            message.setReceivedStatus(new Message.ReceivedStatus(0));
            message.setSentStatus(Message.SentStatus.SENT);
            Class<? extends MessageContent> type = messageTypes.get(message.getObjectName());
            if (type == null || !type.isInstance(message.getContent())) {
                message.setContent(null);
            }
            if (receiveMessageListener != null) {
                receiveMessageListener.onReceived(message, batch.length - 1 - i);
            }
        }
    }
}
