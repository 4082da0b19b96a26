/*
 * Converts Java values into types the React Native bridge accepts and writes them into a
 * WritableMap under a key. addEntry first normalizes the value through makeNativeObject, then
 * picks the put method from the normalized type.
 */
package com.syralia.utils;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;
import java.util.Map;

public class WritableUtils {

    /**
     * Narrow numeric boxes become Double, so a Long 42 becomes 42.0. Arrays and Lists become
     * native arrays, and Maps and Bundles become native maps. Anything else, including Integer,
     * Double, Boolean and String, is returned unchanged, and null stays null.
     */
    public static Object makeNativeObject(Object object) {
        if (object == null) {
            return null;
        }

        if (object instanceof Float || object instanceof Long || object instanceof Byte || object instanceof Short) {
            // Javascript only supports doubles
            return new Double(((Number) object).doubleValue());
        }
        if (object.getClass().isArray()) {
            return Arguments.makeNativeArray(object);
        }
        if (object instanceof List) {
            return Arguments.makeNativeArray((List<Object>) object);
        }
        if (object instanceof Map) {
            return Arguments.makeNativeMap((Map<String, Object>) object);
        }
        if (object instanceof Bundle) {
            return Arguments.makeNativeMap((Bundle) object);
        }

        return object;
    }
    public static void addEntry(WritableMap map, String key, Object value) {
        value = makeNativeObject(value);

        if (value == null) {
            map.putNull(key);
        } else if (value instanceof Boolean) {
            map.putBoolean(key, (boolean) value);
        } else if (value instanceof Integer) {
            map.putInt(key, (int) value);
        } else if (value instanceof Number) {
            map.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof String) {
            map.putString(key, (String) value);
        } else if (value instanceof WritableNativeArray) {
            map.putArray(key, (WritableNativeArray) value);
        } else if (value instanceof WritableNativeMap) {
            map.putMap(key, (WritableNativeMap) value);
        } else {
            // Values left without a branch, such as a Character or an arbitrary object, end here.
            throw new IllegalArgumentException("Could not convert " + value.getClass());
        }
    }
}
