/*
 * Wraps a single PLVideoView in a FrameLayout and relays its callbacks to a React Native parent as
 * named events with small maps. Player, instance and event receiver are static, so every caller of
 * getInstance shares one player, and the latest caller receives the events. Control calls such as
 * start, pause and stop send a status event and then act on the player. While playing, a Timer
 * sends a progress event each second. The player's own listeners report preparation, info,
 * completion, size, errors, buffering and seeks.
 */
package com.syralia.videoPlayer;

import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Child order matters: the translucent black backdrop is added first, so the player view draws
 * above it.
 */
public class PLVideoPlayerInstanceTest extends FrameLayout {
    /**
     * Static, so the listeners, the timer task and every instance method reach the one player
     * through this field; it is only null before the first instance is built.
     */
    public static   PLVideoView mPlVideoPlayer;
    /**
     * Sent in the "status" field of statusChange events, which also carries raw info codes
     * forwarded by onInfo.
     */
    public static int PLPLAYER_STATUS_CHANGEVIDEO = 9999;
    public static int PLPLAYER_STATUS_PLAYCOMLETE = 10000;
    public static int PLPLAYER_STATUS_PLAYING = 7651;
    public static int PLPLAYER_STATUS_ERROR = 7652;
    public static int PLPLAYER_STATUS_COMPLETED = 7655;
    public static int PLPLAYER_STATUS_STOPPED = 7653;
    public static int PLPLAYER_STATUS_PAUSED = 7654;
    /**
     * 触发view渲染
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            // Re-measures at the current size with EXACTLY specs and lays out again, so the
            // children get sized even when no normal layout pass runs. If the player is idle it
            // then starts it, so rLayout also starts playback.
            measure(
                    View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
            if (!mPlVideoPlayer.isPlaying()) {
                WritableMap eventData = Arguments.createMap();
                eventData.putInt("status", PLPLAYER_STATUS_PLAYING);
                parent.sendRNMessage(SC, eventData);
                startTimer();
                mPlVideoPlayer.start();
            }
        }
    };
    /**
     * Receives every event; getInstance and setParent replace it. It must be set before any event
     * is sent, or sendRNMessage dereferences null.
     */
    private static RNPLVideoPlayer parent;
    /**
     * The timer and task are created together in startTimer and cleared together in endTimer.
     */
    private Timer timer;
    private TimerTask task;
    private int targetTag;
    private static final String TAG = PLVideoPlayerInstance.class.getSimpleName();
    private View backView;
    private String videoPath;
    private Uri videoUrl;
    private ReactContext mContext;
    /**
     * Event names passed to sendRNMessage: status, first frame or prepared, progress, video size,
     * seek completion, and buffered duration.
     */
    private String SC = "statusChange";
    private String FC = "firstFrameShown";
    private String PC = "progressChange";
    private String VSC = "videoSizeChange";
    private String STC = "seekToCompleted";
    private String LDC = "loadDurationChange";

    /**
     * Private so that getInstance is the only way to build it; the context is used only for this
     * first construction.
     */
    private PLVideoPlayerInstanceTest(ReactContext context) {
        super(context);
        mContext = context;
        mPlVideoPlayer = new PLVideoView(context);
        backView = new View(context);
        backView.setAlpha(0.8f);
        backView.setBackgroundColor(Color.BLACK);
        this.addView(backView);
        this.addView(mPlVideoPlayer);
        initListener();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child gets the same l, t, r, b this view received, so the backdrop and the player
        // cover the same area.
        super.onLayout(changed, l, t, r, b);
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View cView = getChildAt(i);
            cView.layout(l, t, r, b);
        }
    }

    //单列模式
    private static PLVideoPlayerInstanceTest mPLVideoPlayerInstance;

    /**
     * Each call makes the given parent the event receiver, even when the instance already exists.
     * It also stops any video that is playing and its progress ticks, so a new caller starts from a
     * stopped player.
     */
    public static PLVideoPlayerInstanceTest getInstance(ReactContext context, RNPLVideoPlayer parent) {
        // Assigned before the null check, so a later caller with another parent takes over event
        // delivery from the earlier one.
        PLVideoPlayerInstanceTest.parent = parent;
        if (mPLVideoPlayerInstance == null) {
            mPLVideoPlayerInstance = new PLVideoPlayerInstanceTest(context);
        }
        // Only a playing player is stopped here; a paused one keeps its source, and its timer was
        // already ended by pause.
        if (mPlVideoPlayer != null) {
            if (mPlVideoPlayer.isPlaying()) {
                mPlVideoPlayer.stopPlayback();
                mPLVideoPlayerInstance.endTimer();
            }
        }
        return mPLVideoPlayerInstance;
    }

    /**
     * 外部强制获取parent组件
     */
    public RNPLVideoPlayer getParentClass() {
        return parent;
    }

    /**
     * 获取自己本身的parent
     */
    public RNPLVideoPlayer getParentView() {
        // The cast assumes the container is an RNPLVideoPlayer; any other ViewGroup parent makes
        // it throw ClassCastException.
        if (this.getParent() == null) {
            return null;
        } else {
            return (RNPLVideoPlayer) this.getParent();
        }
    }

    /**
     * Does nothing if the player view is detached. Otherwise playback and its progress ticks stop
     * first, then the parent is told to unmount before this view is removed from it.
     */
    public void removeParentView() {
        // The check is on the inner player view, not on this container.
        if (mPlVideoPlayer.getParent() == null) {
            return;
        }
        mPlVideoPlayer.stopPlayback();
        endTimer();
        RNPLVideoPlayer mParent = getParentView();
        if (mParent == null) {
            return;
        }
        // The parent is told to unmount before this view is removed, so it can act while the view
        // is still attached.
        mParent.playerUnmount();
        mParent.removeView(this);
    }

    /**
     * PLAYING is sent before the player starts, so JS sees the new status even if start later
     * fails and onError follows.
     */
    public void start() {
        if (mPlVideoPlayer == null) return;
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("status", PLPLAYER_STATUS_PLAYING);
        parent.sendRNMessage(SC, eventData);
        startTimer();
        mPlVideoPlayer.start();
    }

    /**
     * The posted runnable runs after the current UI pass, once requestLayout has been queued.
     */
    public void rLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

    /**
     * Progress ticks stop before the PAUSED event, so no tick arrives after JS learns of the
     * pause.
     */
    public void pause() {
        if (mPlVideoPlayer == null) return;
        endTimer();
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("status", PLPLAYER_STATUS_PAUSED);
        parent.sendRNMessage(SC, eventData);
        mPlVideoPlayer.pause();
    }

    public void resume() {
        if (mPlVideoPlayer == null) return;
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("status", PLPLAYER_STATUS_PLAYING);
        parent.sendRNMessage(SC, eventData);
        startTimer();
        mPlVideoPlayer.start();
    }

    /**
     * The STOPPED event goes out before stopPlayback, and the timer is ended last.
     */
    public void stop() {
        if (mPlVideoPlayer == null) return;
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("status", PLPLAYER_STATUS_STOPPED);
        parent.sendRNMessage(SC, eventData);
        mPlVideoPlayer.stopPlayback();
        endTimer();
    }

    public boolean isPlaying() {
        if (mPlVideoPlayer == null) return false;
        return mPlVideoPlayer.isPlaying();
    }

    /**
     * No null check and no event here; the result arrives later through onSeekComplete as a
     * seekToCompleted event.
     */
    public void seekTo(long msec) {
        mPlVideoPlayer.seekTo(msec);
    }

    /**
     * 发送播放的时间
     *
     * @param ifcompleted 完成
     */
    public void sendComplete(boolean ifcompleted) {
        // Also runs on the Timer's thread through myTimeTask. Negative values become 0, and
        // milliseconds become fractional seconds: at 65500 ms of 200000 ms it sends currentTime
        // 65.5 and duration 200. With ifcompleted true, currentTime equals the duration, 200.
        WritableMap eventData = Arguments.createMap();
        double totalDuration = mPlVideoPlayer.getDuration() < 0 ? 0 : mPlVideoPlayer.getDuration();
        double playCurrentPosition = mPlVideoPlayer.getCurrentPosition() < 0 ? 0 : mPlVideoPlayer.getCurrentPosition();
        Log.d("aaaa", "time" + mPlVideoPlayer.getCurrentPosition());
        eventData.putDouble("duration", totalDuration / 1000);
        if (!ifcompleted) {
            eventData.putDouble("currentTime", playCurrentPosition / 1000);
        } else eventData.putDouble("currentTime", totalDuration / 1000);
        parent.sendRNMessage(PC, eventData);
    }

    public void setParent(RNPLVideoPlayer rnVideoPlayerClass) {
        PLVideoPlayerInstanceTest.parent = rnVideoPlayerClass;
    }

    /**
     * Runs on the Timer's background thread, not the UI thread, every second while scheduled.
     */
    class myTimeTask extends TimerTask {
        @Override
        public void run() {
            sendComplete(false);
        }
    }


    public void startTimer() {
        try {
            // The first tick runs at once, then one every 1000 ms.
            if (timer == null) {
                timer = new Timer();
            }
            if (task == null) {
                task = new myTimeTask();
            }
            // If this task is already scheduled, Timer.schedule throws IllegalStateException,
            // which the empty catch absorbs, so repeated start calls add no second tick stream.
            timer.schedule(task, 0, 1000);
        } catch (Exception e) {

        }

    }

    public void endTimer() {
        try {
            // A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled and the
            // next startTimer builds fresh ones.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (task != null) {
                task.cancel();
                task = null;
            }
        } catch (Exception e) {

        }
    }


    public void setDisplayAspectRatio(int aspectRatio) {
        mPlVideoPlayer.setDisplayAspectRatio(aspectRatio);
    }

    private PLOnPreparedListener mPLOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
            // The aspect ratio is set to 1 here and on every info callback, while set_Video_URI
            // sets 0 before loading.
            mPlVideoPlayer.setDisplayAspectRatio(1);
            AVOptions avOptions = new AVOptions();
            // The accurate-seek option is applied only after preparation, so it holds for later
            // seekTo calls on this source.
            avOptions.setInteger("accurate-seek", 1);
            mPlVideoPlayer.setAVOptions(avOptions);
            WritableMap eventData = Arguments.createMap();
            // preparedTime is the time taken to prepare, in ms; the duration goes out in seconds.
            eventData.putDouble("duration", mPlVideoPlayer.getDuration() / 1000.0);
            parent.sendRNMessage(FC, eventData);
        }
    };
    private PLOnInfoListener mPLOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {

            mPlVideoPlayer.setDisplayAspectRatio(1);
            WritableMap eventData = Arguments.createMap();
            // these info codes are not forwarded as status changes
            switch (what) {
                case 10005:
                case 3:
                case 20002:
                case 20003:
                case 20001:
                case 10004:
                case 20004:
                case 702:
                case 10002:
                case 200:
                case 10003:
                    return;

            }

            // Any code not listed above is forwarded as is, in the same status field as the
            // PLPLAYER_STATUS values.
            eventData.putInt("status", what);
            parent.sendRNMessage(SC, eventData);
        }
    };
    private PLOnCompletionListener mPLOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            WritableMap eventData = Arguments.createMap();
            eventData.putInt("status", PLPLAYER_STATUS_COMPLETED);
            parent.sendRNMessage(SC, eventData);
            // COMPLETED is sent first, then the timer is stopped, and only then goes a final progress
            // event with currentTime equal to the duration.
            endTimer();
            sendComplete(true);
        }
    };
    private PLOnVideoSizeChangedListener mPLOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            WritableMap eventData = Arguments.createMap();
            eventData.putInt("width", width);
            eventData.putInt("height", height);
            parent.sendRNMessage(VSC, eventData);
        }
    };
    private PLOnErrorListener mPLOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            // Reports ERROR, then stops playback and progress ticks; returning false passes the
            // result back to the player's error handling.
            WritableMap eventData = Arguments.createMap();
            eventData.putInt("status", PLPLAYER_STATUS_ERROR);
            parent.sendRNMessage(SC, eventData);
            mPlVideoPlayer.stopPlayback();
            endTimer();
            return false;
        }
    };
    private PLOnBufferingUpdateListener mPlOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            WritableMap eventData = Arguments.createMap();
            // The buffer value is treated as a percentage of the duration in seconds. For example,
            // 200000 ms at 40 gives 80.
            eventData.putDouble("duration", (mPlVideoPlayer.getDuration() * percent) / 100000.0);
            parent.sendRNMessage(LDC, eventData);
        }
    };
    private PLOnSeekCompleteListener mPlOnSeekCompleteListener = new PLOnSeekCompleteListener() {
        @Override
        public void onSeekComplete() {
            WritableMap eventData = Arguments.createMap();
            // Fractional seconds, like the progress events: 125900 ms is sent as 125.9.
            eventData.putDouble("duration", mPlVideoPlayer.getDuration() / 1000.0);
            eventData.putDouble("currentTime", mPlVideoPlayer.getCurrentPosition() / 1000.0);
            eventData.putBoolean("isCompleted", true);
            parent.sendRNMessage(STC, eventData);
        }
    };

    /**
     * Called from the constructor; field initializers have run by then, so each listener passed
     * here is already built.
     */
    private void initListener() {
        mPlVideoPlayer.setOnPreparedListener(mPLOnPreparedListener);
        mPlVideoPlayer.setOnInfoListener(mPLOnInfoListener);
        mPlVideoPlayer.setOnCompletionListener(mPLOnCompletionListener);
        mPlVideoPlayer.setOnVideoSizeChangedListener(mPLOnVideoSizeChangedListener);
        mPlVideoPlayer.setOnErrorListener(mPLOnErrorListener);
        mPlVideoPlayer.setOnBufferingUpdateListener(mPlOnBufferingUpdateListener);
        mPlVideoPlayer.setOnSeekCompleteListener(mPlOnSeekCompleteListener);
    }

    public Uri getVideoURI() {
        return videoUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * A playing source is stopped first, but the timer is not ended here and no status event is
     * sent.
     */
    public void set_Video_URI(Uri URI, Map<String, String> headers) {
        if (mPlVideoPlayer == null) {
            Log.e("error:", "mPlVideoPlayer is null error Instance:327");
            return;
        }
        if (mPlVideoPlayer.isPlaying()) {
            mPlVideoPlayer.stopPlayback();
        }
        mPlVideoPlayer.getBufferPercentage();
        mPlVideoPlayer.delCache(null);
        mPlVideoPlayer.getBufferPercentage();

        videoUrl = URI;
        // The aspect ratio is set to 0 while loading; onPrepared switches it to 1.
        mPlVideoPlayer.setDisplayAspectRatio(0);
        mPlVideoPlayer.setVideoURI(URI, headers);
    }

    /**
     * Unlike set_Video_URI, this neither checks for null nor stops current playback before the
     * path is set.
     */
    public void set_Video_Path(String Path, Map<String, String> headers) {
        videoPath = Path;
        mPlVideoPlayer.setVideoPath(Path, headers);
    }


    public void setVideoVolume(float leftVolume, float rightVolume) {
        if (mPlVideoPlayer == null) {
            return;
        }
        mPlVideoPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Unmuting always sets full volume 1, 1, whatever setVideoVolume set earlier.
     */
    public void setMute(boolean isMute) {
        if (mPlVideoPlayer == null) {
            return;
        }
        if (isMute) {
            setVideoVolume(0, 0);
        } else {
            setVideoVolume(1, 1);
        }

    }

    /**
     * Raw milliseconds from the player, unlike the events, which send seconds; 0 if no player
     * exists.
     */
    public long getDuration() {
        if (mPlVideoPlayer == null) {
            return 0;
        }
        return mPlVideoPlayer.getDuration();
    }


    public long getCurrentPosition() {
        if (mPlVideoPlayer == null) {
            return 0;
        }
        return mPlVideoPlayer.getCurrentPosition();
    }


    public void setResizeMode() {

    }


}
