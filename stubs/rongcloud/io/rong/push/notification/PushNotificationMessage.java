// Stand-in for the RongCloud push SDK's PushNotificationMessage (the SDK is not served); only what the app calls.
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class PushNotificationMessage implements Parcelable {
    private final String pushId;
    private final String pushContent;
    private final String pushData;
    private final String extra;
    private final String pushFlag;

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel in) {
            return new PushNotificationMessage(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };

    /** pushFlag: "true" when the message came as a push while the app was offline. */
    public PushNotificationMessage(String pushId, String pushContent, String pushData, String extra, String pushFlag) {
        this.pushId = pushId;
        this.pushContent = pushContent;
        this.pushData = pushData;
        this.extra = extra;
        this.pushFlag = pushFlag;
    }

    public String getPushId() {
        return pushId;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushData() {
        return pushData;
    }

    public String getExtra() {
        return extra;
    }

    public String getPushFlag() {
        return pushFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushId);
        dest.writeString(pushContent);
        dest.writeString(pushData);
        dest.writeString(extra);
        dest.writeString(pushFlag);
    }
}
