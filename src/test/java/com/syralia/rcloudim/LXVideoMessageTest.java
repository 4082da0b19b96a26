/*
 * Checks that LXVideoMessage keeps every field when copied, both through its JSON byte encoding
 * and through an Android Parcel, and how encode treats blank strings. fields flattens a message,
 * including its nested UserInfo and MentionedInfo, into one list so a single equality compares an
 * original with its copy.
 */
package com.syralia.rcloudim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LXVideoMessageTest {
    /**
     * UserInfo and MentionedInfo are read without null checks, so only messages that have both set
     * can be passed here.
     */
    private static List<Object> fields(LXVideoMessage m) {
        UserInfo u = m.getUserInfo();
        MentionedInfo i = m.getMentionedInfo();
        return Arrays.asList(m.getCoverImageUrl(), m.getMediaId(), m.getCoverImageHeight(), m.getCoverImageWidth(),
                m.getLocalFileUri(), m.getDurationSec(), m.getExtra(), u.getUserId(), u.getName(), u.getPortraitUri(),
                i.getType(), i.getMentionedUserIdList(), i.getMentionedContent());
    }

    @Test
    public void roundTripsThroughEncodeAndParcel() {
        LXVideoMessage message = new LXVideoMessage("https://example.com/c.jpg", "m1");
        message.setCoverImageHeight(90);
        message.setCoverImageWidth(160);
        message.setLocalFileUri("file:///sdcard/v.mp4");
        message.setDurationSec(30);
        message.setExtra("{\"a\":1}");
        message.setUserInfo(new UserInfo("u1", "Ann", Uri.parse("https://example.com/a.png")));
        message.setMentionedInfo(new MentionedInfo(MentionedInfo.MentionedType.PART, List.of("u2", "u3"), "@u2 @u3"));

        // The byte constructor decodes what encode wrote; all thirteen values must survive.
        assertEquals(fields(message), fields(new LXVideoMessage(message.encode())));
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before CREATOR reads it, or reading would start
        // past the written data.
        parcel.setDataPosition(0);
        assertEquals(fields(message), fields(LXVideoMessage.CREATOR.createFromParcel(parcel)));
    }

    @Test
    public void encodeLeavesOutBlankFieldsButKeepsWhitespaceExtra() throws Exception {
        // A blank cover URL and an empty media id are both expected to be left out of the JSON and
        // to decode to null, while the whitespace extra is kept; the three numeric fields are
        // written even at 0.
        LXVideoMessage message = new LXVideoMessage(" ", "");
        message.setExtra(" ");
        JSONObject json = new JSONObject(new String(message.encode(), LXVideoMessage.UTF8));
        assertEquals("{\"extra\":\" \",\"coverImageHeight\":0,\"coverImageWidth\":0,\"durationSec\":0}", json.toString());
        LXVideoMessage decoded = new LXVideoMessage(message.encode());
        assertNull(decoded.getCoverImageUrl());
        assertNull(decoded.getMediaId());
        assertNull(decoded.getUserInfo());
        assertEquals(" ", decoded.getExtra());
    }
}
