// Stand-in for PLDroidPlayer's AVOptions (the SDK is not served): named player options, of which the views read "accurate-seek".
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Object> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }

    public void setString(String key, String value) {
        options.put(key, value);
    }

    public void setStringArray(String key, String[] value) {
        options.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Object value = options.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
