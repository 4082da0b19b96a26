// Stand-in for React Native's NativeModule: a Java object that JavaScript reaches by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
