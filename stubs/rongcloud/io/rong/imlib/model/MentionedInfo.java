// Stand-in for the RongCloud IM SDK's MentionedInfo model (the SDK is not served); only what the app calls.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MentionedInfo implements Parcelable {
    public enum MentionedType {
        ALL(1), PART(2);

        private final int value;

        MentionedType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MentionedType valueOf(int value) {
            for (MentionedType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            throw new IllegalArgumentException("mention type " + value);
        }
    }

    private final MentionedType type;
    private final List<String> mentionedUserIdList;
    private final String mentionedContent;

    public static final Creator<MentionedInfo> CREATOR = new Creator<MentionedInfo>() {
        @Override
        public MentionedInfo createFromParcel(Parcel in) {
            MentionedType type = MentionedType.valueOf(in.readInt());
            return new MentionedInfo(type, in.createStringArrayList(), in.readString());
        }

        @Override
        public MentionedInfo[] newArray(int size) {
            return new MentionedInfo[size];
        }
    };

    public MentionedInfo(MentionedType type, List<String> mentionedUserIdList, String mentionedContent) {
        this.type = type;
        this.mentionedUserIdList = mentionedUserIdList;
        this.mentionedContent = mentionedContent;
    }

    public MentionedType getType() {
        return type;
    }

    public List<String> getMentionedUserIdList() {
        return mentionedUserIdList;
    }

    public String getMentionedContent() {
        return mentionedContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.getValue());
        dest.writeStringList(mentionedUserIdList);
        dest.writeString(mentionedContent);
    }
}
