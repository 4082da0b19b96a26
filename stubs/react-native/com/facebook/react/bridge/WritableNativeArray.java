// Stand-in for React Native's WritableNativeArray, backed by a Java list instead of the bridge's native
// one. Numbers are kept as doubles, as JavaScript holds them.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * pushArray and pushMap keep any WritableArray or WritableMap as given, whereas React Native's
 * WritableNativeArray rejects one that is not its own native kind.
 */
public class WritableNativeArray implements WritableArray {
    private final List<Object> mValues = new ArrayList<>();

    /** A bridge value as plain Java: maps and arrays become HashMap and ArrayList. */
    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public double getDouble(int index) {
        return ((Number) mValues.get(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return ((Number) mValues.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) mValues.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mValues.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : mValues) {
            list.add(toJava(value));
        }
        return list;
    }

    @Override
    public void pushNull() {
        mValues.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        mValues.add(value);
    }

    @Override
    public void pushDouble(double value) {
        mValues.add(value);
    }

    @Override
    public void pushString(String value) {
        mValues.add(value);
    }

    @Override
    public void pushArray(WritableArray array) {
        mValues.add(array);
    }

    @Override
    public void pushMap(WritableMap map) {
        mValues.add(map);
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }
}
