// Stand-in for PLDroidPlayer's video-size callback (the SDK is not served); the video views call it from MediaPlayer's.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
