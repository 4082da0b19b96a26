// Stand-in for PLDroidPlayer's prepared callback (the SDK is not served); the video views call it from MediaPlayer's.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
