package com.syralia.rcloudim;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONObject;

public class RNNotificationReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {

        Log.d("Dubug_JaneDoe","onNotificationMessageArrived");

        return false;


    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {

        Log.d("Dubug_JaneDoe","onNotificationMessageClicked");




        // NEW_TASK is required because startActivity is called from a receiver context, not from
        // an activity.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri.Builder builder = Uri.parse("rong://" + context.getPackageName()).buildUpon();

        String data = null;

        // pushData is preferred; when it is null or empty, the message's extra is used instead.
        if (pushNotificationMessage.getPushData() != null && pushNotificationMessage.getPushData().length() != 0) {
            data = pushNotificationMessage.getPushData();
        } else {
            data = pushNotificationMessage.getExtra();
        }

        Log.d("Dubug_JaneDoe","pushNotificationMessage:" + data);

        builder.appendPath("conversation")
                .appendQueryParameter("isFromPush", pushNotificationMessage.getPushFlag())
                .appendQueryParameter("pushData",data)
                .appendQueryParameter("pushContent", pushNotificationMessage.getPushContent())
                .appendQueryParameter("extra", data);


        Uri uri = builder.build();


        // data is spliced in raw, so it must already be JSON. When it is null, the text becomes
        // {"appData":null,...}. The push id goes in as a JSON string.
        String options = "{\"appData\":" + data + ",\"rc\":{\"tId\":123,\"id\":" + JSONObject.quote(pushNotificationMessage.getPushId()) + ",\"ext\":" + data + "}}";


        intent.putExtra("options",options);

        // The same key that MessageHandler's notification intent uses, so the app can read
        // "appData" the same way from both paths.
        intent.putExtra("appData",data);

        intent.setData(uri);

        Log.d("Dubug_JaneDoe","pushNotificationMessage:uri" + uri);


        context.startActivity(intent);



        return true;
    }

    @Override
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
        super.onThirdPartyPushState(pushType, action, resultCode);
        Log.d("Dubug_JaneDoe","onThirdPartyPushState");
    }
}
