// Stand-in for the RongCloud IM SDK's profile notification type (the SDK is not served); only what the app calls.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ProfileNtf")
public class ProfileNotificationMessage extends MessageContent {
    private String operation;
    private String data;

    public static ProfileNotificationMessage obtain(String operation, String data) {
        ProfileNotificationMessage notification = new ProfileNotificationMessage();
        notification.operation = operation;
        notification.data = data;
        return notification;
    }

    public String getOperation() {
        return operation;
    }

    public String getData() {
        return data;
    }
}
