/*
 * Drives one shared PLVideoTextureView for full-screen playback and reports its state, through
 * sendRNMessage events, to whichever RNPLVideoPlayer last bound itself with start(). getInstance
 * lazily builds the single instance, whose constructor creates the view and attaches the player
 * listeners. start() binds the parent, loads the URI or path that parent holds, plays, and starts
 * a one-second Timer. Each timer tick and the completion listener send progress in seconds via
 * sendComplete, while the other listeners send status, duration, buffering and seek events. pause,
 * stop, completion and removeParentView cancel the timer; resume and onlyStart restart it.
 */
package com.syralia.videoPlayer;

import android.net.Uri;
import android.util.Log;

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
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * description:视频全屏播放控制器类
 */


public class PLVideoFullScreenPlayer {

    //******************************************------Listener------*******************************************

    private PLOnInfoListener mPLOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            // 只在 what 为 3 时上报播放中状态，其余消息忽略
            if (what == 3 && parent != null) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("status", PLPLAYER_STATUS_PLAYING);
                parent.sendRNMessage(FULL_SCREEN_SC, writableMap);
            }
        }
    };
    /**
     * Reports the total length once the media is prepared, under the firstFrameShown event; a
     * getDuration of 125000 ms goes out as 125.0.
     */
    private PLOnPreparedListener mPLOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
            Log.e("DuoHeeDebug", "mPLOnPreparedListener");

            WritableMap writableMap = Arguments.createMap();
            // preparedTime is the time taken to prepare, in ms; the duration goes out in seconds.
            writableMap.putDouble("duration", mPlVideoPlayer.getDuration() / 1000.0);
            if (parent != null) {
                parent.sendRNMessage(FULL_SCREEN_FC, writableMap);
            }
        }
    };

    private PLOnCompletionListener mPLOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            Log.e("DuoHeeDebug", "mPLOnCompletionListener");

            WritableMap writableMap = Arguments.createMap();
            // COMPLETED is sent before the final progress event, so the parent receives the status
            // first.
            writableMap.putInt("status", PLPLAYER_STATUS_COMPLETED);
            if (parent != null) {
                parent.sendRNMessage(FULL_SCREEN_SC, writableMap);
            }
            // Stops the progress timer, then sends a final progress with currentTime equal to
            // duration.
            endTimer();
            sendComplete(true);
        }
    };
    /**
     * Records the reported dimensions, later returned by getVideoW and getVideoH, and sets the
     * display aspect ratio to 1 on every change.
     */
    private PLOnVideoSizeChangedListener mPLOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            videoW = width;
            videoH = height;
            Log.e("DuoHeeDebug", "width" + width + "     height:" + height + "    paW:" + parent.getWidth() + "    pH:" + parent.getHeight());
            mPlVideoPlayer.setDisplayAspectRatio(1);
        }
    };
    private PLOnErrorListener mPLOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            Log.e("DuoHeeDebug", "mPLOnErrorListener");

            WritableMap writableMap = Arguments.createMap();
            // ERROR is reported, and the listener returns false to the player without any other
            // handling here.
            writableMap.putInt("status", PLPLAYER_STATUS_ERROR);
            if (parent != null) {
                parent.sendRNMessage(FULL_SCREEN_SC, writableMap);
            }
            return false;
        }
    };
    private PLOnBufferingUpdateListener mPlOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            WritableMap writableMap = Arguments.createMap();
            // getDuration is in ms and percent runs 0 to 100, so dividing by 100000 gives buffered
            // seconds: 200000 ms at 50 percent gives 200000*50/100000 = 100.0.
            writableMap.putDouble("duration", mPlVideoPlayer.getDuration() * percent / 100000.0);
            if (parent != null) {
                parent.sendRNMessage(FULL_SCREEN_LDC, writableMap);
            }
        }
    };
    private PLOnSeekCompleteListener mPlOnSeekCompleteListener = new PLOnSeekCompleteListener() {
        @Override
        public void onSeekComplete() {
            Log.e("DuoHeeDebug", "PLOnSeekCompleteListener");

            WritableMap writableMap = Arguments.createMap();
            // Fractional seconds, as sendComplete sends them: 61500 is sent as 61.5.
            writableMap.putDouble("duration", mPlVideoPlayer.getDuration() / 1000.0);
            writableMap.putDouble("currentTime", mPlVideoPlayer.getCurrentPosition() / 1000.0);
            // isCompleted is true on every seek event; currentTime is the position the player
            // reports after the seek.
            writableMap.putBoolean("isCompleted", true);
            if (parent != null) {
                parent.sendRNMessage(FULL_SCREEN_STC, writableMap);
            }
        }
    };


    /**
     * Later calls return the first instance and ignore their context argument, so the view stays
     * tied to the first ReactContext.
     */
    public static PLVideoFullScreenPlayer getInstance(ReactContext context) {
        if (mPLVideoFullScreenPlayer == null) {
            mPLVideoFullScreenPlayer = new PLVideoFullScreenPlayer(context);
        }
        return mPLVideoFullScreenPlayer;
    }

    /*
     Getter & Setter
     */

    public RNPLVideoPlayer getParentClass() {
        return parent;
    }

    public RNPLVideoPlayer getParentView() {
        if (mPlVideoPlayer == null) {
            return null;
        }
        // The cast throws ClassCastException when the view sits in some other ViewGroup; the catch
        // turns that into null, the same result as having no parent.
        try {
            if (mPlVideoPlayer.getParent() != null)
                return (RNPLVideoPlayer) mPlVideoPlayer.getParent();
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Playback and its progress ticks are stopped before detaching. playerUnmount() runs before
     * removeView() so the parent is told first.
     */
    public void removeParentView() {
        if (mPlVideoPlayer.getParent() == null) {
            return;
        }
        // Playback and the timer stop even when the parent is not an RNPLVideoPlayer and the
        // method returns below without detaching.
        mPlVideoPlayer.stopPlayback();
        endTimer();
        RNPLVideoPlayer parentView = getParentView();
        if (parentView == null) {
            return;
        }
        parentView.playerUnmount();
        parentView.removeView(mPlVideoPlayer);
    }

    /*
     Setter & Getter end
     */
    /*
        VideoPlayer Action
     */
    public void start(RNPLVideoPlayer pl_parent) {

        if (mPlVideoPlayer == null) {
            return;
        }
        // Options and listeners are reapplied on every call, before the playing check.
        initListener();
        // While already playing, the call returns before parent is replaced, so events keep going
        // to the earlier parent.
        if (mPlVideoPlayer.isPlaying()) {
            return;
        }

        this.parent = pl_parent;


        // The parent's SET_VIDEO_URI flag chooses URI loading or path loading; either way the
        // parent's header map is passed along.
        if (this.parent.SET_VIDEO_URI) {
            set_Video_URI(this.parent.video_URL, this.parent.video_URL_Header);
        } else {
            set_Video_Path(this.parent.video_PATH, this.parent.video_PATH_Header);
        }

        mPlVideoPlayer.start();

        startTimer();

        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("status", PLPLAYER_STATUS_CACHING);
        // CACHING is sent straight to pl_parent once the player and timer are started; a later
        // PLAYING comes from the info listener.
        pl_parent.sendRNMessage(FULL_SCREEN_SC, writableMap);
    }


    public void pause() {
        if (mPlVideoPlayer == null) {
            return;
        }
        // Cancelling the timer first stops further progress events for the paused video.
        endTimer();
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("status", PLPLAYER_STATUS_PAUSED);
        parent.sendRNMessage(FULL_SCREEN_SC, writableMap);
        mPlVideoPlayer.pause();
    }

    public void resume() {
        if (mPlVideoPlayer == null) {
            return;
        }
        // Ignored while playing, so a repeated resume neither re-sends PLAYING nor schedules the
        // timer again.
        if (mPlVideoPlayer.isPlaying()) {
            return;
        }
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("status", PLPLAYER_STATUS_PLAYING);
        parent.sendRNMessage(FULL_SCREEN_SC, writableMap);
        startTimer();
        mPlVideoPlayer.start();
    }

    public void stop() {
        if (mPlVideoPlayer == null) {
            return;
        }
        // The status is sent before stopPlayback, and the timer is cancelled last.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("status", PLPLAYER_STATUS_STOPPED);
        parent.sendRNMessage(FULL_SCREEN_SC, writableMap);
        mPlVideoPlayer.stopPlayback();
        endTimer();

    }

    public boolean isPlaying() {
        if (mPlVideoPlayer == null) {
            return false;
        }
        return mPlVideoPlayer.isPlaying();
    }

    public void seekTo(long msec) {
        if (mPlVideoPlayer == null) {
            return;
        }
        // msec is in milliseconds; the end of the seek is reported by the seek-complete listener
        // as seekToCompleted.
        mPlVideoPlayer.seekTo(msec);
    }

    public void onlyStart() {
        if (mPlVideoPlayer == null) {
            return;
        }
        // Rewinds to 0 and plays without sending any status event, unlike start and resume.
        mPlVideoPlayer.seekTo(0);
        mPlVideoPlayer.start();
        startTimer();
    }

    /*
        VideoPlayer Action end
     */
    public void sendComplete(boolean isEnd) {

        WritableMap writableMap = Arguments.createMap();
        // Negative player values are clamped to 0, and ms go out as seconds: duration 61500 and
        // position 30250 give 61.5 and 30.25. With isEnd true, currentTime is also 61.5.
        double duration = mPlVideoPlayer.getDuration() < 0 ? 0 : mPlVideoPlayer.getDuration();
        double currentPosition = mPlVideoPlayer.getCurrentPosition() < 0 ? 0 : mPlVideoPlayer.getCurrentPosition();
        writableMap.putDouble("duration", duration / 1000);
        if (!isEnd)
            writableMap.putDouble("currentTime", currentPosition / 1000);
        else writableMap.putDouble("currentTime", duration / 1000);

        if (parent != null) {
            parent.sendRNMessage(FULL_SCREEN_PC, writableMap);
        }
    }

    /*
        timer & task start
     */
    public void startTimer() {
        try {
            if (timer == null) {
                timer = new Timer();
            }
            if (task == null) {
                task = new myTimeTask();
            }
            // Fires at once and then every 1000 ms on the Timer's own background thread, each tick
            // running sendComplete(false). If timer and task survive from an earlier start,
            // scheduling the same task again throws IllegalStateException, which the empty catch
            // absorbs, leaving the existing schedule in place.
            timer.schedule(task, 0, 1000);
        } catch (Exception e) {

        }
    }

    public void endTimer() {
        try {
            // Both fields are nulled after cancel because a cancelled Timer or TimerTask cannot be
            // scheduled again; startTimer then builds new ones.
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
    /*
       timer & task end
    */

    public void setDisplayAspectRatio(int aspectRatio) {
        // The size listener makes this same call with 1 on every size change.
        mPlVideoPlayer.setDisplayAspectRatio(aspectRatio);
    }

    /**
     * Private, so instances come only from getInstance; the view is created with the React context
     * as its Android context.
     */
    private PLVideoFullScreenPlayer(ReactContext cxt) {
        mPlVideoPlayer = new PLVideoTextureView(cxt);
        mContext = cxt;
        initListener();
    }

    private void initListener() {
        // A fresh AVOptions is built on each call and applied before all seven listeners are
        // attached; the constructor and every start() call run this.
        AVOptions avOptions = new AVOptions();
        avOptions.setInteger("video-data-callback", 0);
        avOptions.setInteger("mediacodec", 0);
        avOptions.setInteger("accurate-seek", 1);

        mPlVideoPlayer.setAVOptions(avOptions);
        mPlVideoPlayer.setOnPreparedListener(mPLOnPreparedListener);
        mPlVideoPlayer.setOnInfoListener(mPLOnInfoListener);
        mPlVideoPlayer.setOnCompletionListener(mPLOnCompletionListener);
        mPlVideoPlayer.setOnVideoSizeChangedListener(mPLOnVideoSizeChangedListener);
        mPlVideoPlayer.setOnErrorListener(mPLOnErrorListener);
        mPlVideoPlayer.setOnBufferingUpdateListener(mPlOnBufferingUpdateListener);
        mPlVideoPlayer.setOnSeekCompleteListener(mPlOnSeekCompleteListener);
    }

    public void set_Video_URI(Uri videoUri, Map<String, String> header) {
        if (mPlVideoPlayer == null) {
            Log.e("error:", "mPlVideoPlayer is null error Instance:327");
            return;
        }
        // The URI and headers are kept in fields before being handed to the view; set_Video_Path
        // does the same for a path.
        this.videoUrl = videoUri;
        this.videoHeader = header;
        mPlVideoPlayer.setVideoURI(videoUri, header);
    }

    public void set_Video_Path(String videoPath, Map<String, String> header) {
        if (mPlVideoPlayer == null) {
            Log.e("error:", "mPlVideoPlayer is null error Instance:327");
            return;
        }
        this.videoPath = videoPath;
        this.videoHeader = header;
        mPlVideoPlayer.setVideoPath(videoPath, header);
    }

    public void setVideoVolume(float leftVolume, float rightVolum) {
        if (mPlVideoPlayer == null) {
            return;
        }
        mPlVideoPlayer.setVolume(leftVolume, rightVolum);
    }

    public void setMute(boolean isMute) {
        if (mPlVideoPlayer == null) {
            return;
        }
        // Mute sets both channels to 0 and unmute sets both to 1, replacing any level set through
        // setVideoVolume.
        if (isMute)
            mPlVideoPlayer.setVolume(0.0f, 0.0f);
        else mPlVideoPlayer.setVolume(1f, 1f);
    }

    public void getVideoSizeChangeParameter() {
        containerWidth = parent.getWidth();
        containerHeight = parent.getHeight();
        // Casting before dividing keeps the fraction: a 1080-wide, 1920-high container gives about
        // 1.78, where int division would give 1. A zero width yields Infinity or NaN rather than
        // an exception.
        containerRatio = (float) containerHeight / containerWidth;
    }

    /**
     * Raw player value in ms, or 0 when there is no view; sendComplete converts such values to
     * seconds.
     */
    public long getDuration() {
        if (mPlVideoPlayer == null) {
            return 0L;
        }
        return mPlVideoPlayer.getDuration();
    }

    public long getCurrentPosition() {
        if (mPlVideoPlayer == null) {
            return 0L;
        }
        return mPlVideoPlayer.getCurrentPosition();
    }

    /**
     * Stays 0 until the first size-changed callback.
     */
    public int getVideoW() {
        return videoW;
    }

    public int getVideoH() {
        return videoH;
    }

    private void videoSizeChange(int width, int height) {
    }
    private ReactContext mContext;         // RN上下文引用
    /**
     * Created once in the constructor and reused by every parent that calls start().
     */
    public PLVideoTextureView mPlVideoPlayer;
    private static PLVideoFullScreenPlayer mPLVideoFullScreenPlayer;
    /**
     * Set only by start(); the listeners, the timer and the action methods send their events here.
     */
    private RNPLVideoPlayer parent;
    /**
     * Both are null when no progress ticking is scheduled; startTimer and endTimer create and
     * clear them together.
     */
    private Timer timer;
    private TimerTask task;
    //UI展示
    private int videoW = 0;
    private int videoH = 0;
    //视频控制
    private Uri videoUrl;
    private String videoPath;
    private Map<String, String> videoHeader;

    //原生消息sign
    private String FULL_SCREEN_SC = "statusChange";
    /**
     * Together with FULL_SCREEN_SC, these strings are the event names given to sendRNMessage.
     */
    private String FULL_SCREEN_FC = "firstFrameShown";
    private String FULL_SCREEN_PC = "progressChange";
    private String FULL_SCREEN_VSC = "videoSizeChange";
    private String FULL_SCREEN_STC = "seekToCompleted";
    private String FULL_SCREEN_LDC = "loadDurationChange";
    //播放状态
    public static int PLPLAYER_STATUS_PLAYING = 7651;
    /**
     * PLAYING, ERROR, STOPPED, PAUSED, COMPLETED and CACHING are the codes this class puts under
     * the status key of statusChange events.
     */
    public static int PLPLAYER_STATUS_ERROR = 7652;
    public static int PLPLAYER_STATUS_STOPPED = 7653;
    public static int PLPLAYER_STATUS_PAUSED = 7654;
    public static int PLPLAYER_STATUS_COMPLETED = 7655;
    public static int PLPLAYER_STATUS_CHANGEVIDEO = 9999; //视频更改
    public static int PLPLAYER_STATUS_PLAYCOMLETE = 10000; //视频播放完毕
    public static int PLPLAYER_STATUS_CACHING = 7666; //缓冲视频

    //需要的参数
    private int containerWidth; //容器宽
    private int containerHeight;//容器高
    private float containerRatio =0; //容器视频的高宽比
    private float heightAfterScale; //模拟视频缩放后的高度
    private int changeHeight; //视频修改后的高度
    private int changeWidth; //视频修改后的宽度
    private float videoRatio=0;//视频高宽比

    /**
     * Each tick reports the live position, so currentTime follows playback for as long as the
     * timer runs.
     */
    class myTimeTask extends TimerTask {
        @Override
        public void run() {
            sendComplete(false);
        }


    }
}
