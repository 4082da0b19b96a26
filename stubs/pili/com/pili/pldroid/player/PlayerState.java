// Stand-in for PLDroidPlayer's PlayerState (the SDK is not served); only the state the app names.
package com.pili.pldroid.player;

public enum PlayerState {
    RECONNECTING
}
