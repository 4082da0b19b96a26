// Stand-in for the RongCloud IM SDK's MessageContent base (the SDK is not served); only what the app calls.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A message body with the sender's user info, the mentions and the sender's extra data. A type
 * that is sent or parcelled overrides encode() and writeToParcel(); the SDK's own types are only
 * received here.
 */
public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;
    private String extra;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * In this stub, encode throws for any content type that does not override it, and no
     * io.rong.message type here overrides it. In the SDK, each of those types encodes its own
     * fields.
     */
    public byte[] encode() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not sent through this stand-in");
    }

    public List<String> getSearchableWord() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcelling throws in the same way. In the SDK, each message type writes its own fields
        // to the parcel.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not parcelled through this stand-in");
    }

    /** {"id", "name", "portrait"}; null without user info. */
    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", userInfo.getUserId());
            json.put("name", userInfo.getName());
            json.putOpt("portrait", userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString());
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {"type", "userIdList", "mentionedContent"}; null without mentions. */
    public JSONObject getJsonMentionInfo() {
        if (mentionedInfo == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", mentionedInfo.getType().getValue());
            if (mentionedInfo.getMentionedUserIdList() != null) {
                json.put("userIdList", new JSONArray(mentionedInfo.getMentionedUserIdList()));
            }
            json.putOpt("mentionedContent", mentionedInfo.getMentionedContent());
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public UserInfo parseJsonToUserInfo(JSONObject json) {
        String portrait = json.optString("portrait", null);
        return new UserInfo(json.optString("id", null), json.optString("name", null),
                portrait == null ? null : Uri.parse(portrait));
    }

    public MentionedInfo parseJsonToMentionInfo(JSONObject json) {
        JSONArray ids = json.optJSONArray("userIdList");
        List<String> userIds = null;
        if (ids != null) {
            userIds = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                userIds.add(ids.optString(i));
            }
        }
        return new MentionedInfo(MentionedInfo.MentionedType.valueOf(json.optInt("type")), userIds,
                json.optString("mentionedContent", null));
    }
}
