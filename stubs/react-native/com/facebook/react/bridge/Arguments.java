// Stand-in for React Native's Arguments: makes bridge maps and arrays, here the Java-backed
// WritableNativeMap and WritableNativeArray. Only the members the app calls.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts Java maps, Bundles, lists and arrays into bridge maps and arrays by sending each value
 * through toBridge, so nested containers become nested bridge values. Null entries are stored as
 * explicit nulls, every Number is stored as a double, and any other unsupported type throws
 * IllegalArgumentException. A null map, Bundle, list or array gives an empty result.
 */
public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        if (objects != null) {
            for (Map.Entry<String, Object> entry : objects.entrySet()) {
                put(map, entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    public static WritableNativeMap makeNativeMap(Bundle bundle) {
        WritableNativeMap map = new WritableNativeMap();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                put(map, key, bundle.get(key));
            }
        }
        return map;
    }

    public static WritableNativeArray makeNativeArray(List objects) {
        WritableNativeArray array = new WritableNativeArray();
        if (objects != null) {
            for (Object value : objects) {
                push(array, value);
            }
        }
        return array;
    }

    /** Takes a Java array of any element type. */
    public static WritableNativeArray makeNativeArray(Object objects) {
        if (objects == null) {
            return new WritableNativeArray();
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Array.getLength(objects); i++) {
            list.add(Array.get(objects, i));
        }
        return makeNativeArray(list);
    }

    private static Object toBridge(Object value) {
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        if (value instanceof Bundle) {
            return makeNativeMap((Bundle) value);
        }
        if (value instanceof List) {
            return makeNativeArray((List) value);
        }
        if (value != null && value.getClass().isArray()) {
            return makeNativeArray(value);
        }
        return value;
    }

    private static void put(WritableNativeMap map, String key, Object value) {
        value = toBridge(value);
        if (value == null) {
            map.putNull(key);
        } else if (value instanceof Boolean) {
            map.putBoolean(key, (Boolean) value);
        } else if (value instanceof Number) {
            map.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof String) {
            map.putString(key, (String) value);
        } else if (value instanceof WritableArray) {
            map.putArray(key, (WritableArray) value);
        } else if (value instanceof WritableMap) {
            map.putMap(key, (WritableMap) value);
        } else {
            throw new IllegalArgumentException("Could not convert " + value.getClass());
        }
    }

    private static void push(WritableNativeArray array, Object value) {
        value = toBridge(value);
        if (value == null) {
            array.pushNull();
        } else if (value instanceof Boolean) {
            array.pushBoolean((Boolean) value);
        } else if (value instanceof Number) {
            array.pushDouble(((Number) value).doubleValue());
        } else if (value instanceof String) {
            array.pushString((String) value);
        } else if (value instanceof WritableArray) {
            array.pushArray((WritableArray) value);
        } else if (value instanceof WritableMap) {
            array.pushMap((WritableMap) value);
        } else {
            throw new IllegalArgumentException("Could not convert " + value.getClass());
        }
    }
}
