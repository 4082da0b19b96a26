/*
 * Exposes player status codes and screen orientation values to JS as module constants under the
 * name RNPLVideoPlayerManagerModule, which lets scripts compare statusChange and
 * configurationChanged values with the numbers the view sends.
 */
package com.syralia.videoPlayer;

import android.content.res.Configuration;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.pili.pldroid.player.PlayerState;

import java.util.HashMap;
import java.util.Map;

public class RNPLVideoPlayerManagerModule extends ReactContextBaseJavaModule {

    private final static String NAME = "RNPLVideoPlayerManagerModule";

    public RNPLVideoPlayerManagerModule (ReactApplicationContext context){
        super(context);
    }

    @Override
    public Map<String, Object> getConstants() {
        // Some entries are fixed numbers and others come from RNPLVideoPlayer, so they match what
        // its events carry; the reconnecting value is added as a string.
        Map<String, Object> constants = new HashMap<>();
        constants.put("PLPlayerStatusUnknow",1);
        constants.put("PLPlayerStatusPreparing",3);
        constants.put("PLPlayerStatusReady",702);
        constants.put("PLPlayerStatusOpen",10002);
        constants.put("PLPlayerStatusCaching",RNPLVideoPlayer.PLPLAYER_STATUS_CACHING);
        constants.put("PLPlayerStatusPlaying",RNPLVideoPlayer.PLPLAYER_STATUS_PLAYING);
        constants.put("PLPlayerStatusPaused",RNPLVideoPlayer.PLPLAYER_STATUS_PAUSED);
        constants.put("PLPlayerStatusStopped",RNPLVideoPlayer.PLPLAYER_STATUS_STOPPED);
        constants.put("PLPlayerStatusError",RNPLVideoPlayer.PLPLAYER_STATUS_ERROR);
        constants.put("PLPlayerStatusAutoReconnecting",PlayerState.RECONNECTING + "");
        constants.put("PLPlayerStatusCompleted",RNPLVideoPlayer.PLPLAYER_STATUS_COMPLETED);
        constants.put("ORIENTATION_LANDSCAPE", Configuration.ORIENTATION_LANDSCAPE);
        constants.put("ORIENTATION_PORTRAIT", Configuration.ORIENTATION_PORTRAIT);
        return  constants;
    }

    @Override
    public String getName() {
        return NAME;
    }

}
