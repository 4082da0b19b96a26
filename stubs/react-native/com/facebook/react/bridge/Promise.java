// Stand-in for React Native's Promise: a JavaScript promise handed to a native method. Only the members
// the app calls.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    /** The old single-message form, which the app still uses. */
    void reject(String message);
}
