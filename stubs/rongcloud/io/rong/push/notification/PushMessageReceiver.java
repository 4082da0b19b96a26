// Stand-in for the RongCloud push SDK's PushMessageReceiver (the SDK is not served); only what the app calls.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

/**
 * Receives the SDK's push broadcasts and hands each to its method. Arrived and clicked broadcasts
 * carry the PushNotificationMessage (extra "message") and the PushType name (extra "pushType");
 * a third-party state broadcast carries the PushType, the "action" and the "resultCode".
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String ACTION_THIRD_PARTY_PUSH_STATE = "io.rong.push.intent.THIRD_PARTY_PUSH_STATE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        PushType pushType = PushType.valueOf(intent.getStringExtra("pushType"));
        PushNotificationMessage message = intent.getParcelableExtra("message", PushNotificationMessage.class);
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, pushType, message);
        } else if (ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, pushType, message);
        } else if (ACTION_THIRD_PARTY_PUSH_STATE.equals(intent.getAction())) {
            onThirdPartyPushState(pushType, intent.getStringExtra("action"), intent.getLongExtra("resultCode", 0));
        }
    }

    /** Returns true when the app showed the notification itself. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    /** Returns true when the app handled the click itself. */
    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    /** A phone maker's push service reports the outcome of an action (e.g. registering); nothing to do by default. */
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
    }
}
