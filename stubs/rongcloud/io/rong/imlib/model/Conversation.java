// Stand-in for the RongCloud IM SDK's Conversation model (the SDK is not served); only what the app calls.
package io.rong.imlib.model;

/**
 * The SDK's ConversationType has more members (CHATROOM and SYSTEM among them), each with its own
 * value; only PRIVATE and GROUP exist here.
 */
public class Conversation {
    public enum ConversationType {
        PRIVATE(1), GROUP(3);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB
    }

    private final ConversationType conversationType;
    private final String targetId;

    public static Conversation obtain(ConversationType conversationType, String targetId) {
        return new Conversation(conversationType, targetId);
    }

    private Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}
