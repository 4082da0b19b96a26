// Stand-in for the LinkedME deep-link SDK's link properties (the SDK is not served); only what the app calls, plus appendTo for LMUniversalObject.
package com.microquation.linkedme.android.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LinkProperties {

    private String channel;
    private String feature;
    private String stage;
    private final List<String> tags = new ArrayList<>();
    private final Map<String, String> controlParameters = new LinkedHashMap<>();

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public void addControlParameter(String key, String value) {
        controlParameters.put(key, value);
    }

    /**
     * Adds the properties to a link as query parameters: channel, feature and stage when set, one
     * "tags" per tag, then each control parameter under its own key.
     */
    public Uri.Builder appendTo(Uri.Builder builder) {
        if (channel != null) {
            builder.appendQueryParameter("channel", channel);
        }
        if (feature != null) {
            builder.appendQueryParameter("feature", feature);
        }
        if (stage != null) {
            builder.appendQueryParameter("stage", stage);
        }
        for (String tag : tags) {
            builder.appendQueryParameter("tags", tag);
        }
        for (Map.Entry<String, String> entry : controlParameters.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder;
    }
}
