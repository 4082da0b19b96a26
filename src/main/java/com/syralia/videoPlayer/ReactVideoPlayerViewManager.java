/*
 * Exposes the video player view to JavaScript. Props set the source, mute, full-screen state and
 * volume. Named commands map to integer ids, and receiveCommand turns each id back into a call on
 * the player. Seven direct events get their JS handler names. createViewInstance builds each
 * player on the themed context, and every later prop, command and event for that view goes through
 * the instance it returned.
 */
package com.syralia.videoPlayer;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.common.internal.ImmutableMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

/**
 * RNPLVideoPlayer Manager. JS children (such as a cover) are added before the player view, which
 * the player instances put after them.
 */
public class ReactVideoPlayerViewManager extends ViewGroupManager<RNPLVideoPlayer> {
    protected static final String REACT_CLASS = "RNPLVideoPlayer";
    /**
     * Command ids shared by getCommandsMap and receiveCommand; both must change together.
     * JavaScript dispatches the number that getCommandsMap pairs with each name.
     */
    private static final int START = 1;
    private static final int START_FULL_SCREEN = 2;
    private static final int PAUSE = 3;
    private static final int RESUME = 4;
    private static final int STOP = 5;
    private static final int SEEK_TO = 6;

    @Override
    protected RNPLVideoPlayer createViewInstance(ThemedReactContext reactContext) {
        return new RNPLVideoPlayer(reactContext);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put("start", START);
        map.put("startFullScreen", START_FULL_SCREEN);
        map.put("pause", PAUSE);
        map.put("resume", RESUME);
        map.put("stop", STOP);
        map.put("seekTo", SEEK_TO);
        // The commands map is returned as an immutable copy.
        return ImmutableMap.copyOf(map);
    }

    /**
     * seekTo takes the time in milliseconds as its first argument.
     */
    @Override
    public void receiveCommand(RNPLVideoPlayer root, int commandId, @Nullable ReadableArray args) {
        // An id not in getCommandsMap reaches the default branch and throws.
        switch (commandId) {
            case START:
                root.doStart();
                break;
            case START_FULL_SCREEN:
                root.doStartInAllScreen();
                break;
            case PAUSE:
                root.doPause();
                break;
            case RESUME:
                root.doResume();
                break;
            case STOP:
                root.doStopPlayback();
                break;
            case SEEK_TO:
                // The number arrives as a double and is cut to whole milliseconds, so 1500.7 seeks
                // to 1500.
                root.seekToVideo((long) args.getDouble(0));
                break;
            default:
                throw new IllegalArgumentException(String.format("Unsupported commandId: %d", commandId));
        }
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each native event name maps to the JS prop that receives it, so the player's
        // "progressChange" event reaches an onProgressChange prop.
        Map map = MapBuilder.of();
        map.put("statusChange", MapBuilder.of("registrationName", "onStatusChange"));
        map.put("firstFrameShown", MapBuilder.of("registrationName", "onFirstFrameShown"));
        map.put("progressChange", MapBuilder.of("registrationName", "onProgressChange"));
        map.put("loadDurationChange", MapBuilder.of("registrationName", "onLoadDurationChange"));
        map.put("seekToCompleted", MapBuilder.of("registrationName", "onSeekToCompleted"));
        map.put("videoSizeChange", MapBuilder.of("registrationName", "onVideoSizeChange"));
        map.put("configurationChanged", MapBuilder.of("registrationName", "onConfigurationChanged"));
        return map;
    }

    /**
     * {uri} or {path}, each with optional string headers.
     */
    @ReactProp(name = "source")
    public void setSource(RNPLVideoPlayer view, @Nullable ReadableMap source) {
        // A null source returns at once and leaves the player's current video as it is.
        if (source == null) {
            return;
        }
        Map<String, String> headers = null;
        // Header values are turned into strings with String.valueOf, so a numeric header such as
        // 1.0 is sent as "1.0". With no headers key, or a null one, null is passed on.
        if (source.hasKey("headers") && !source.isNull("headers")) {
            headers = new HashMap<>();
            for (Map.Entry<String, Object> entry : source.getMap("headers").toHashMap().entrySet()) {
                headers.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // "uri" wins when both keys are present. A null uri string is passed as a null Uri, and
        // "path" is not tried.
        if (source.hasKey("uri")) {
            String uri = source.getString("uri");
            view.setVideoURI(uri == null ? null : Uri.parse(uri), headers);
        } else if (source.hasKey("path")) {
            view.setVideoPath(source.getString("path"), headers);
        }
    }

    @ReactProp(name = "mute")
    public void setMute(RNPLVideoPlayer view, boolean mute) {
        view.setMute(mute);
    }

    @ReactProp(name = "fullScreen")
    public void setFullScreen(RNPLVideoPlayer view, boolean fullScreen) {
        view.setFullScreen(fullScreen);
    }

    @ReactProp(name = "volume")
    public void setVolume(RNPLVideoPlayer view, float volume) {
        // The one volume value is applied to both the left and right channels.
        view.setVolume(volume, volume);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
