// Stand-in for PLDroidPlayer's info callback (the SDK is not served); the video views call it from MediaPlayer's.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
