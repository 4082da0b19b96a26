/*
 * Tests the video player view manager found in the React host, with Robolectric's
 * ShadowMediaPlayer playing a registered 5-second media. Views are made as JS makes them (a cover
 * child, a source, props) and driven by commands, and the looper is idled after each so posted
 * work runs. Every MediaPlayer created is kept in players, and each event is kept as a tag, name
 * and map triple in received, which events and statuses filter per view. Progress ticks come from
 * a real-time timer thread rather than the looper, so some tests poll with sleeps.
 */
package com.syralia.videoPlayer;

import static android.os.Looper.getMainLooper;
import static com.syralia.videoPlayer.RNPLVideoPlayer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.syralia.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReactVideoPlayerViewManagerTest {
    private static final String URI = "https://video.example/clip.mp4";
    /**
     * Synchronized because the timer thread adds events while the test reads; events holds its
     * lock while iterating.
     */
    private final List<Object[]> received = Collections.synchronizedList(new ArrayList<>());
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * 5000 ms long; the negative preparation delay keeps the shadow from finishing preparation on
     * its own, which start relies on.
     */
    private final MediaInfo media = new MediaInfo(5000, -1);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ReactApplicationContext rc;
    private ReactVideoPlayerViewManager vm;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        rc = host.getReactContext();
        vm = (ReactVideoPlayerViewManager) host.getViewManagers().stream()
                .filter(v -> v.getName().equals("RNPLVideoPlayer")).findFirst().get();
        rc.registerJSModule(RCTEventEmitter.class, (tag, name, event) -> received.add(new Object[]{tag, name, event.toHashMap()}));
        media.scheduleInfoAtOffset(1, 3, 0);   // rendering starts 1 ms in
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URI), media);
        // Records every player the code creates; tests take the latest one as the one just
        // started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** A player view as JS makes it: a cover child, a source and the mute prop. */
    private RNPLVideoPlayer view(boolean mute) {
        RNPLVideoPlayer view = vm.createView(new ThemedReactContext(rc, activity));
        vm.addView(view, new View(activity), 0);
        vm.setSource(view, Arguments.makeNativeMap(Map.of("uri", URI)));
        vm.setMute(view, mute);
        return view;
    }

    private void command(RNPLVideoPlayer view, String name, Object... args) {
        // Command ids come from the manager's own map; 10 ms of looper time then runs the posted
        // work.
        vm.receiveCommand(view, vm.getCommandsMap().get(name), Arguments.makeNativeArray(args));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Starts with a command and has the media prepared. The test prepares it by hand: the shadow's own
     * prepared event would post the playback events twice when playback is started from onPrepared.
     */
    private void start(RNPLVideoPlayer view, String name) {
        command(view, name);
        shadowOf(players.get(players.size() - 1)).invokePreparedListener();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private List<Map<String, Object>> events(View view, String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (received) {
            for (Object[] e : received) {
                // Tags are matched against the view id, so several views' events can share the
                // list.
                if (e[0].equals(view.getId()) && e[1].equals(name)) found.add((Map<String, Object>) e[2]);
            }
        }
        return found;
    }

    private List<Object> statuses(View view) {
        List<Object> found = new ArrayList<>();
        // Status numbers are read through Number and made int so they compare with the int
        // constants.
        for (Map<String, Object> e : events(view, "statusChange")) found.add(((Number) e.get("status")).intValue());
        return found;
    }

    @Test
    public void moduleExportsStatusesAndOrientations() {
        Map<String, Object> c = rc.getNativeModule(RNPLVideoPlayerManagerModule.class).getConstants();
        assertEquals(PLPLAYER_STATUS_PLAYING, c.get("PLPlayerStatusPlaying"));
        assertEquals(PLPLAYER_STATUS_CACHING, c.get("PLPlayerStatusCaching"));
        assertEquals(PLPLAYER_STATUS_COMPLETED, c.get("PLPlayerStatusCompleted"));
        assertEquals("RECONNECTING", c.get("PLPlayerStatusAutoReconnecting"));
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, c.get("ORIENTATION_LANDSCAPE"));
        // The module exports 13 constants, statuses and orientations together.
        assertEquals(13, c.size());
    }

    @Test
    public void detailPlaybackReportsEachStep() throws InterruptedException {
        RNPLVideoPlayer view = view(false);
        start(view, "start");
        assertEquals(List.of(PLPLAYER_STATUS_CACHING, PLPLAYER_STATUS_PLAYING), statuses(view));
        assertEquals(List.of(Map.of("duration", 5.0)), events(view, "firstFrameShown"));
        // Progress ticks come from a real-time java.util.Timer thread (first tick at once): wait generously.
        for (int i = 0; i < 1500 && events(view, "progressChange").isEmpty(); i++) Thread.sleep(20);
        assertTrue(events(view, "progressChange").size() > 0);
        MediaPlayer player = players.get(players.size() - 1);
        ((MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers.getField(player, "mOnBufferingUpdateListener"))
                .onBufferingUpdate(player, 50);
        assertEquals(List.of(Map.of("duration", 2.5)), events(view, "loadDurationChange"));

        command(view, "pause");
        command(view, "resume");
        // Seeking to 2000 ms reports currentTime 2.0 s of 5.0 s.
        command(view, "seekTo", 2000);
        assertEquals(Map.of("duration", 5.0, "currentTime", 2.0, "isCompleted", true), events(view, "seekToCompleted").get(0));
        // Three seconds of looper time from 2 s reach the 5 s end, so progress shows 5.0 and
        // COMPLETED follows.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(events(view, "progressChange").contains(Map.of("duration", 5.0, "currentTime", 5.0)));
        command(view, "stop");
        assertEquals(List.of(PLPLAYER_STATUS_CACHING, PLPLAYER_STATUS_PLAYING, PLPLAYER_STATUS_PAUSED,
                PLPLAYER_STATUS_PLAYING, PLPLAYER_STATUS_COMPLETED, PLPLAYER_STATUS_STOPPED), statuses(view));
    }

    @Test
    public void mutedListFullScreenAndTakingTheSharedPlayer() {
        RNPLVideoPlayer list = view(true);
        start(list, "start");
        // The mute prop starts the player at volume 0.
        assertEquals(0f, shadowOf(players.get(players.size() - 1)).getLeftVolume(), 0);
        assertEquals(List.of(PLPLAYER_STATUS_CACHING, PLPLAYER_STATUS_PLAYING), statuses(list));

        RNPLVideoPlayer other = view(true);
        start(other, "start");
        // Starting a second list view takes the shared player, and the first view gets CHANGEVIDEO
        // as its third status.
        assertEquals(PLPLAYER_STATUS_CHANGEVIDEO, statuses(list).get(2));
        // The shared player is now the second child of the new view, after its cover at index 0.
        assertSame(PLVideoPlayerInstance.getInstance(rc).mPlVideoPlayer, other.getChildAt(1));
        command(other, "stop");

        // The fullScreen prop, then the commands act on the full-screen player.
        RNPLVideoPlayer full = view(false);
        // With the fullScreen prop set, startFullScreen puts the full-screen player as the view's
        // first child.
        vm.setFullScreen(full, true);
        start(full, "startFullScreen");
        PLVideoFullScreenPlayer fullPlayer = PLVideoFullScreenPlayer.getInstance(rc);
        assertSame(fullPlayer.mPlVideoPlayer, full.getChildAt(0));
        assertTrue(fullPlayer.isPlaying());
        command(full, "pause");
        command(full, "seekTo", 1500);
        command(full, "resume");
        command(full, "stop");
        assertEquals(List.of(PLPLAYER_STATUS_CACHING, PLPLAYER_STATUS_PLAYING, PLPLAYER_STATUS_PAUSED,
                PLPLAYER_STATUS_PLAYING, PLPLAYER_STATUS_STOPPED), statuses(full));
        // Seeking to 1500 ms reports 1.5 s.
        assertEquals(Map.of("duration", 5.0, "currentTime", 1.5, "isCompleted", true), events(full, "seekToCompleted").get(0));
    }

    @Test
    public void rotationSendsConfigurationChangedWithoutRecreatingTheActivity() {
        RNPLVideoPlayer view = view(false);
        activity.setContentView(view);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        landscape.screenWidthDp = 640;
        landscape.screenHeightDp = 360;

        controller.configurationChange(landscape);

        // The same activity instance stays, so it was not recreated.
        assertSame(activity, controller.get());
        // Landscape is orientation 2; width and height are the new dp sizes.
        assertEquals(Map.of("orientation", 2.0, "width", 640.0, "height", 360.0), events(view, "configurationChanged").get(0));
    }

    /** Waits for the real-time progress timer: true once a progressChange for the view has come. */
    private boolean ticked(View view, long millis) throws InterruptedException {
        // Polls every 20 ms up to millis / 20 times; for 1500 ms that is 75 polls.
        for (long i = 0; i < millis / 20 && events(view, "progressChange").isEmpty(); i++) Thread.sleep(20);
        return !events(view, "progressChange").isEmpty();
    }

    @Test
    public void fullScreenPlayerTakenOffItsViewStopsTicking() throws InterruptedException {
        RNPLVideoPlayer full = view(false);
        vm.setFullScreen(full, true);
        start(full, "startFullScreen");
        assertTrue(ticked(full, 30000));
        PLVideoFullScreenPlayer.getInstance(rc).removeParentView();
        // The pause lets a tick already in flight land before the list is cleared.
        Thread.sleep(100);
        received.clear();
        assertFalse(ticked(full, 1500));
    }

    @Test
    public void resizeLaysTheChildrenOutAtTheNewSize() {
        // React Native's own views leave measuring and laying out their children to the UI manager.
        FrameLayout rnParent = new FrameLayout(activity) {
            @Override
            protected void onMeasure(int w, int h) {
                // Takes the given sizes as they are and, with the empty onLayout below, never lays
                // out the children itself.
                setMeasuredDimension(MeasureSpec.getSize(w), MeasureSpec.getSize(h));
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }
        };
        activity.setContentView(rnParent);
        RNPLVideoPlayer view = view(false);
        rnParent.addView(view);
        view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        shadowOf(getMainLooper()).idle();
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY));
        // After the view is measured at 300 x 150, resizeVideoLayout must lay out the cover child
        // at that size.
        view.resizeVideoLayout();
        shadowOf(getMainLooper()).idle();
        assertEquals(300, view.getChildAt(0).getWidth());
        assertEquals(150, view.getChildAt(0).getHeight());
    }

    /** The players of the event screens start the source set last, with its headers. */
    @Test
    public void eventScreenPlayersStartTheLastSourceWithItsHeaders() {
        String path = "/sdcard/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), media);
        Map<String, String> headers = Map.of("Referer", "app");
        RNPLVideoPlayer parent = view(false);

        PLVideoPlayerInEventScreen screen = new PLVideoPlayerInEventScreen(rc, parent);
        screen.set_Video_URI(Uri.parse(URI), headers);
        screen.doStart();
        // The headers are kept on the class's static player.
        assertEquals(headers, ReflectionHelpers.getField(PLVideoPlayerInEventScreen.mPlVideoPlayer, "headers"));
        screen.set_Video_Path(path, null);
        screen.doStart();
        // After set_Video_Path, the next start uses the path, the source set last.
        assertEquals(DataSource.toDataSource(path), shadowOf(players.get(players.size() - 1)).getDataSource());
        screen.doStopPlayback();

        PLVideoPlayerInEventScreenNotLayoout notLayout = new PLVideoPlayerInEventScreenNotLayoout(rc, parent);
        notLayout.set_Video_URI(Uri.parse(URI), headers);
        notLayout.doStart();
        // This variant reaches its player through getVideoPlayer instead of a static field.
        assertEquals(headers, ReflectionHelpers.getField(notLayout.getVideoPlayer(), "headers"));
        notLayout.set_Video_Path(path, null);
        notLayout.doStart();
        assertEquals(DataSource.toDataSource(path), shadowOf(players.get(players.size() - 1)).getDataSource());
        notLayout.doStopPlayback();
    }

    @Test
    public void instanceTestPlayerSendsTheDurationAndTicksAgainOnResume() throws InterruptedException {
        RNPLVideoPlayer parent = view(false);
        PLVideoPlayerInstanceTest player = PLVideoPlayerInstanceTest.getInstance(rc, parent);
        player.set_Video_URI(Uri.parse(URI), null);
        player.start();
        // Prepared by hand, as in start, which sends firstFrameShown with the 5.0 s duration.
        shadowOf(players.get(players.size() - 1)).invokePreparedListener();
        assertEquals(List.of(Map.of("duration", 5.0)), events(parent, "firstFrameShown"));

        player.pause();
        // After the pause, the sleep and clear drop old ticks, so only ticks after resume count.
        Thread.sleep(100);
        received.clear();
        player.resume();
        assertTrue(ticked(parent, 3000));
        player.stop();
    }

    @Test
    public void mediaErrorSendsError() {
        // An error 1000 ms in; one second of looper time reaches it after PLAYING.
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        RNPLVideoPlayer view = view(false);
        start(view, "start");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of(PLPLAYER_STATUS_CACHING, PLPLAYER_STATUS_PLAYING, PLPLAYER_STATUS_ERROR), statuses(view));
        command(view, "stop");
    }

    @Test
    public void pathSourceWithHeadersNullUriVolumeAndExports() {
        String path = "/sdcard/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), media);
        RNPLVideoPlayer view = vm.createView(new ThemedReactContext(rc, activity));
        vm.addView(view, new View(activity), 0);
        vm.setSource(view, Arguments.makeNativeMap(Map.of("path", path, "headers", Map.of("Referer", "app"))));
        Map<String, Object> noUri = new HashMap<>();
        // A null uri leaves the path with its headers as the source.
        noUri.put("uri", null);   // the address has not arrived yet: the path stays the source
        vm.setSource(view, Arguments.makeNativeMap(noUri));
        start(view, "start");
        ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertEquals(Map.of("Referer", "app"), view.video_PATH_Header);
        // Setting the volume prop changes the running player's volume.
        vm.setVolume(view, 0.5f);
        assertEquals(0.5f, player.getLeftVolume(), 0);
        command(view, "stop");

        // An unknown command id makes the manager throw.
        assertThrows(IllegalArgumentException.class, () -> vm.receiveCommand(view, 99, null));
        Map<String, Object> exported = vm.getExportedCustomDirectEventTypeConstants();
        // Seven direct events are exported, each mapped to an on-prefixed JS prop name.
        assertEquals(7, exported.size());
        assertEquals(Map.of("registrationName", "onConfigurationChanged"), exported.get("configurationChanged"));
    }
}
