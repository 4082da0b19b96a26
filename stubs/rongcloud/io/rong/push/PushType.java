// Stand-in for the RongCloud push SDK's PushType (the SDK is not served); only what the app calls.
package io.rong.push;

/** The channel a push came through. */
public enum PushType {
    RONG
}
