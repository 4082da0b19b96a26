/*
 * Defines a custom RongCloud message content tagged "LX:VideoMsg" that describes a video by cover
 * image URL, media id, cover size, local file URI and duration, plus inherited extra, user and
 * mention info. The content has two serialised forms. encode and the byte[] constructor map it to
 * and from UTF-8 JSON by key name. writeToParcel and the Parcel constructor, reached through
 * CREATOR, map it by position. Adding a field means updating both pairs, and the parcel reads must
 * stay in the same order as the writes.
 */
package com.syralia.rcloudim;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/* 实现融云自定消息协议*/
@MessageTag(value = "LX:VideoMsg", flag = 3)
public class LXVideoMessage extends MessageContent {
    /**
     * Equals the MessageTag value and also serves as the log tag.
     */
    public static final String TAG = "LX:VideoMsg";
    /**
     * Encoding and decoding both use UTF-8, so non-ASCII text round-trips unchanged.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");
    // 图片链接
    private String coverImageUrl;
    // 图片标记
    private String mediaId;
    // 图片高度
    private int coverImageHeight;
    // 图片宽度
    private int coverImageWidth;
    // 用于表示消息的附加信息
    private String mExtra;
    private String localFileUri;
    // 时长
    private long durationSec;

    /**
     * Required by Parcelable; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<LXVideoMessage> CREATOR = new Parcelable.Creator<LXVideoMessage>() {

        @Override
        public LXVideoMessage createFromParcel(Parcel source) {
            return new LXVideoMessage(source);
        }

        @Override
        public LXVideoMessage[] newArray(int size) {
            return new LXVideoMessage[size];
        }
    };

    /**
     * Leaves the cover size and duration at 0 and the remaining strings null until they are set.
     */
    public LXVideoMessage(String coverImageUrl, String mediaId) {
        this.coverImageUrl = coverImageUrl;
        this.mediaId = mediaId;
    }

    public LXVideoMessage() {

    }


    /**
     * Returns null instead of a list of words.
     */
    @Override
    public List<String> getSearchableWord() {
        return null;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverUrl) {
        this.coverImageUrl = coverUrl;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getCoverImageHeight() {
        return coverImageHeight;
    }

    public void setCoverImageHeight(int coverImageHeight) {
        this.coverImageHeight = coverImageHeight;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        this.mExtra = extra;
    }

    public int getCoverImageWidth() {
        return coverImageWidth;
    }

    public void setCoverImageWidth(int coverImageWidth) {
        this.coverImageWidth = coverImageWidth;
    }

    public String getLocalFileUri() {
        return localFileUri;
    }

    public void setLocalFileUri(String localFileUri) {
        this.localFileUri = localFileUri;
    }

    public long getDurationSec() {
        return durationSec;
    }

    public void setDurationSec(long durationSec) {
        this.durationSec = durationSec;
    }

    /**
     * Absent keys fall back to null for strings and 0 for the size and duration. extra, user and
     * mentionedInfo are set only when their key exists. For example,
     * {"mediaId":"m1","durationSec":12} gives mediaId "m1", durationSec 12, coverImageUrl null and
     * width 0. Malformed JSON, or a "user" value that is not an object, is rethrown unchecked.
     */
    public LXVideoMessage(byte[] data) {
        String jsonStr = new String(data, UTF8);

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            coverImageUrl = jsonObject.optString("coverImageUrl", null);
            mediaId = jsonObject.optString("mediaId", null);
            coverImageHeight = jsonObject.optInt("coverImageHeight", 0);
            coverImageWidth = jsonObject.optInt("coverImageWidth", 0);
            localFileUri = jsonObject.optString("localFileUri", null);
            durationSec = jsonObject.optLong("durationSec", 0);

            if (jsonObject.has("extra")) {
                setExtra(jsonObject.optString("extra"));
            }
            if (jsonObject.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
            if (jsonObject.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObject.getJSONObject("mentionedInfo")));
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Blank strings (null, empty or whitespace) are left out, so "  " as mediaId decodes
            // back as null.
            if (StringUtils.isNotBlank(getCoverImageUrl())) {
                jsonObj.put("coverImageUrl", getCoverImageUrl());
            }
            if (StringUtils.isNotBlank(getMediaId())) {
                jsonObj.put("mediaId", getMediaId());
            }
            if (StringUtils.isNotBlank(getLocalFileUri())) {
                jsonObj.put("localFileUri", getLocalFileUri());
            }

            // extra is checked only for emptiness, so a whitespace-only extra is still written,
            // unlike the three fields above.
            if (!TextUtils.isEmpty(getExtra())) {
                jsonObj.put("extra", getExtra());
            }

            // The size is always written, even when it is 0.
            jsonObj.put("coverImageHeight", getCoverImageHeight());
            jsonObj.put("coverImageWidth", getCoverImageWidth());
            // putOpt adds nothing for a null value, so these keys appear only when a value exists.
            // durationSec is a primitive, so it is always written.
            jsonObj.putOpt("user", getJSONUserInfo());
            jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());

            jsonObj.putOpt("durationSec", getDurationSec());

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new RuntimeException(e);
        }

        return jsonObj.toString().getBytes(UTF8);
    }

    /**
     * Reads must match writeToParcel field for field: two strings, then extra, user, mentions, two
     * ints, a string and a long. Reading out of order assigns bytes to the wrong fields.
     */
    public LXVideoMessage(Parcel in) {
        coverImageUrl = in.readString();
        mediaId = in.readString();
        setExtra(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
        coverImageHeight = in.readInt();
        coverImageWidth = in.readInt();
        localFileUri = in.readString();
        durationSec = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getCoverImageUrl());
        dest.writeString(getMediaId());
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
        dest.writeInt(getCoverImageHeight());
        dest.writeInt(getCoverImageWidth());
        dest.writeString(getLocalFileUri());
        dest.writeLong(getDurationSec());
    }
}
