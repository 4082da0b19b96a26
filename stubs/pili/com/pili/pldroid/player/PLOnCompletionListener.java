// Stand-in for PLDroidPlayer's completion callback (the SDK is not served); the video views call it from MediaPlayer's.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
