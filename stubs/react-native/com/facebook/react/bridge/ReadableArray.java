// Stand-in for React Native's ReadableArray: an array handed over the bridge. Only the members the app calls.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    ReadableMap getMap(int index);

    ArrayList<Object> toArrayList();
}
