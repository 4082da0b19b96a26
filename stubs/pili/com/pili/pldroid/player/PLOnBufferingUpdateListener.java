// Stand-in for PLDroidPlayer's buffering callback (the SDK is not served); the video views call it from MediaPlayer's.
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
