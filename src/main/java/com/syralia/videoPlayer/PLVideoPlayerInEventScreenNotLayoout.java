/*
 * Wraps a PLVideoView for a React Native bridge. It configures the player, registers its
 * callbacks, and turns each callback and control call into a named event map sent through the
 * parent's sendRNMessage. A source is first stored with set_Video_URI or set_Video_Path and is
 * only handed to the view when doStart runs. doStart also starts a one-second timer that reports
 * progress until pause, stop, error or completion cancels it. The view and the parent are static,
 * so all instances share them, and each new construction replaces the view that earlier instances
 * use.
 */
package com.syralia.videoPlayer;

import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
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

public class PLVideoPlayerInEventScreenNotLayoout {
    private static final String TAG = PLVideoPlayerInstance.class.getSimpleName();
    private static PLVideoPlayerInstanceTest mPLVideoPlayerInstance;
    public static PLVideoView mPlVideoPlayer;
    //播放暂停状态
    public static int PLPLAYER_STATUS_PLAYING = 7651;
    public static int PLPLAYER_STATUS_ERROR = 7652;
    public static int PLPLAYER_STATUS_STOPPED = 7653;
    public static int PLPLAYER_STATUS_PAUSED = 7654;
    public static int PLPLAYER_STATUS_COMPLETED = 7655;
    public static int PLPLAYER_STATUS_CHANGEVIDEO = 9999;
    public static int PLPLAYER_STATUS_PLAYCOMLETE = 10000;
    /**
     * Starts false, so doStart uses videoPath unless the last successful store was set_Video_URI.
     */
    private boolean isURI=false;
    private String videoPath;
    private Uri videoUrl;
    private Map<String, String> head;
    //RN事件
    private String SC = "statusChange";//状态改变
    private String FC = "firstFrameShown";//初始化、初次缓冲、切换视频缓冲完成
    private String PC = "progressChange";//播放进度改变
    private String VSC = "videoSizeChange";//视频原始宽高变化
    private String STC = "seekToCompleted";//拖动进度完成
    private String LDC = "loadDurationChange";//加载进度，类似Web视频
    private View backView;
    /**
     * Static, so setParent or a new constructor redirects the events of every instance to the new
     * receiver.
     */
    private static RNPLVideoPlayer parent;
    //定时读取视频进度
    private Timer timer;
    private TimerTask task;
    private int targetTag;
    /**
     * mContext must be assigned before the view is built from it. Accurate seek is enabled, and
     * the cache directory goes under the public Pictures directory before the listeners are
     * attached.
     */
    public PLVideoPlayerInEventScreenNotLayoout(@NonNull ReactContext context, RNPLVideoPlayer rn) {
        parent=rn;
        mContext=context;
        mPlVideoPlayer = new PLVideoView(mContext);
        AVOptions options = new AVOptions();
        // 精确seek，指定播放的位置
        options.setInteger("accurate-seek", 1);
        // 指定缓存路径
        options.setString("cache-dir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/PengYouPai");
        mPlVideoPlayer.setAVOptions(options);
        initListener();
    }


    /**
     * The listener fields are instance initializers, which run before the constructor body, so
     * none of them is null when they are registered here.
     */
    private void initListener() {//监听
        mPlVideoPlayer.setOnPreparedListener(mPLOnPreparedListener);
        mPlVideoPlayer.setOnInfoListener(mPLOnInfoListener);
        mPlVideoPlayer.setOnCompletionListener(mPLOnCompletionListener);
        mPlVideoPlayer.setOnVideoSizeChangedListener(mPLOnVideoSizeChangedListener);
        mPlVideoPlayer.setOnErrorListener(mPLOnErrorListener);
        mPlVideoPlayer.setOnBufferingUpdateListener(mPlOnBufferingUpdateListener);
        mPlVideoPlayer.setOnSeekCompleteListener(mPlOnSeekCompleteListener);

    }
    public PLVideoView getVideoPlayer() {
        if (mPlVideoPlayer == null) {
            return null;
        } else {
            return mPlVideoPlayer;
        }
    }

    /**
     * Reports the first-frame event with the duration in seconds; preparedTime is the time taken to
     * prepare, in ms.
     */
    private PLOnPreparedListener mPLOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
            // Accurate seek and aspect ratio 1 are applied again on a fresh options object. The
            // duration is in milliseconds, so 90500 is sent as 90.5.
            AVOptions options = new AVOptions();
            mPlVideoPlayer.setDisplayAspectRatio(1);
            options.setInteger("accurate-seek",1);
            mPlVideoPlayer.setAVOptions(options);
            WritableMap map = Arguments.createMap();
            map.putDouble("duration", mPlVideoPlayer.getDuration() / 1000.0);
            parent.sendRNMessage(FC, map);
        }
    };
    //播放信息监听，未列出的信息码作为状态发给RN
    private PLOnInfoListener mPLOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            WritableMap map = Arguments.createMap();
            // The raw code goes into the same status field as the PLPLAYER_STATUS constants, so
            // the script side gets both kinds of value on one event name.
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
                    break;
                default:
                    map.putInt("status", what);
                    parent.sendRNMessage(SC, map);
            }
        }
    };
    //视频播放完毕监听
    private PLOnCompletionListener mPLOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            WritableMap map = Arguments.createMap();
            map.putInt("status", PLPLAYER_STATUS_COMPLETED);
            parent.sendRNMessage(SC, map);
            // The periodic reports stop first, then one final progress event is sent with
            // currentTime equal to the duration.
            endTimer();
            sendComplete(true);
        }
    };
    //设置视频的分辨率等
    private PLOnVideoSizeChangedListener mPLOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {

            // The view is sized to the video's own pixel dimensions inside its FrameLayout parent,
            // and the same width and height are reported.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height);
            mPlVideoPlayer.setLayoutParams(layoutParams);
            mPlVideoPlayer.setDisplayAspectRatio(1);
            WritableMap map = Arguments.createMap();
            map.putInt("width", width);
            map.putInt("height", height);
            parent.sendRNMessage(VSC, map);
        }
    };
    //uri地址错误 或者无网络连接
    private PLOnErrorListener mPLOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(final int errorCode) {
            WritableMap map = Arguments.createMap();
            map.putInt("status", PLPLAYER_STATUS_ERROR);
            parent.sendRNMessage(SC, map);
            // Playback and the progress timer both stop after the error status is sent, so a new
            // doStart is needed to play again.
            mPlVideoPlayer.stopPlayback();
            endTimer();
            return false;
        }
    };
    //缓存监听
    private PLOnBufferingUpdateListener mPlOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            WritableMap map = Arguments.createMap();
            // A duration of 90000 with percent 33 gives 29.7.
            map.putDouble("duration", mPlVideoPlayer.getDuration() * percent / 100000.0);
            parent.sendRNMessage(LDC, map);
        }
    };
    //跳转结束监听
    private PLOnSeekCompleteListener mPlOnSeekCompleteListener = new PLOnSeekCompleteListener() {
        @Override
        public void onSeekComplete() {
            WritableMap map = Arguments.createMap();
            // Fractional seconds, as sendComplete sends them.
            map.putDouble("duration", mPlVideoPlayer.getDuration() / 1000.0);
            map.putDouble("currentTime", mPlVideoPlayer.getCurrentPosition() / 1000.0);
            // Always true here, so it marks that the seek has finished, not that playback has
            // ended.
            map.putBoolean("isCompleted", true);
            parent.sendRNMessage(STC, map);
        }
    };

    private ReactContext mContext;

    public void doStart() {//开始播放

        mPlVideoPlayer.setDisplayAspectRatio(1);
        // isURI tells which of set_Video_URI and set_Video_Path was called last; the stored head
        // map goes with the source.
        if (isURI) {
            // The source is set again on every doStart, using the stored head map, so
            // set_Video_URI or set_Video_Path must have run first.
            mPlVideoPlayer.setVideoURI(videoUrl, head);
        } else {
            mPlVideoPlayer.setVideoPath(videoPath, head);
        }
        // The timer starts before start(), and its first tick runs at once. The PLAYING status is
        // sent right away, without waiting for onPrepared.
        startTimer();
        mPlVideoPlayer.start();
        WritableMap map = Arguments.createMap();
        map.putInt("status", PLPLAYER_STATUS_PLAYING);
        parent.sendRNMessage(SC, map);
    }

    public void doPause() {
        if (mPlVideoPlayer == null)
            return;
        mPlVideoPlayer.pause();
        // Progress reports stop while paused. Of the shown methods, only doStart schedules them
        // again.
        endTimer();
        WritableMap map = Arguments.createMap();
        map.putInt("status", PLPLAYER_STATUS_PAUSED);
        parent.sendRNMessage(SC, map);
    }


    public void doStopPlayback() {
        if (mPlVideoPlayer == null)
            return;
        mPlVideoPlayer.stopPlayback();
        endTimer();
        WritableMap map = Arguments.createMap();
        map.putInt("status", PLPLAYER_STATUS_STOPPED);
        parent.sendRNMessage(SC, map);
    }

    /**
     * Takes the player's millisecond units, the same values that the events divide by 1000.
     */
    public void seekToVideo(long time) {
        if (mPlVideoPlayer == null)
            return;
        mPlVideoPlayer.seekTo(time);
    }
    /**
     * Goes straight to the view without touching videoPath, isURI or head, so a later doStart
     * still loads the source stored by set_Video_Path or set_Video_URI.
     */
    public void setVideoPath(String path, Map<String, String> aHead) {
        if (mPlVideoPlayer == null)
            return;
        mPlVideoPlayer.setVideoPath(path,aHead);
    }
    /**
     * Like setVideoPath, this leaves the stored source that doStart reloads unchanged.
     */
    public void setVideoURI(Uri uri, Map<String, String> aHead) {
        if (mPlVideoPlayer == null)
            return;
        mPlVideoPlayer.setVideoURI(uri,aHead);
    }

    public void setVolume(float lV, float rV) {//设置音量 0-1
        if (mPlVideoPlayer == null)
            return;
        mPlVideoPlayer.setVolume(lV, rV);
    }
    public boolean isPlaying() {
        if (mPlVideoPlayer == null)
            return false;
        return mPlVideoPlayer.isPlaying();
    }
    /**
     * Returns the value stored by set_Video_URI, not the value passed to setVideoURI.
     */
    public Uri getVideoURI() {
        return videoUrl;
    }
    public String getVideoPath() {
        return videoPath;
    }
    /**
     * uri must be non-null. A uri whose string form is empty is ignored, and the previous source
     * and head stay in place.
     */
    public void set_Video_URI(Uri uri, Map<String, String> aHead) {
        if (uri.toString().equals("")) {
            return;
        }
        isURI = true;
        videoUrl = uri;
        head = aHead;
    }

    /**
     * path must be non-null, since equals is called on it. An empty path is ignored and leaves the
     * previous one in place.
     */
    public void set_Video_Path(String path, Map<String, String> aHead) {
        if (path.equals("")) {
            return;
        }
        isURI = false;
        videoPath = path;
        head = aHead;
    }
    /**
     * Negative positions are clamped to 0 and milliseconds become seconds. Duration 90000 with
     * position 45500 sends 90.0 and 45.5. With complete true, currentTime is 90.0.
     */
    public void sendComplete(boolean complete) {//向RN传递 播放时间和总时长
        WritableMap map = Arguments.createMap();
        double duration = mPlVideoPlayer.getDuration() < 0 ? 0 : mPlVideoPlayer.getDuration();
        double currentTime = mPlVideoPlayer.getCurrentPosition() < 0 ? 0 : mPlVideoPlayer.getCurrentPosition();
        // Runs on the timer thread for periodic reports, so the player is read off the main
        // thread.
        Log.d("aaaa", "time" + mPlVideoPlayer.getCurrentPosition());
        map.putDouble("duration", duration / 1000);
        if (!complete) {
            map.putDouble("currentTime", currentTime / 1000);
        } else {
            map.putDouble("currentTime", duration / 1000);
        }
        parent.sendRNMessage(PC, map);
    }
    public void setParent(RNPLVideoPlayer rn) {
        parent=rn;
    }
    /**
     * The timer and task are reused while both exist. If doStart runs twice without endTimer,
     * scheduling the same task again throws IllegalStateException, the catch absorbs it, and the
     * first schedule keeps running.
     */
    public void startTimer() {
        try{
            if (timer == null) {
                timer = new Timer();
            }
            if (task == null) {
                task = new myTimeTask();
            }
            // No delay, then a 1000 ms period, so the first progress event goes out immediately.
            timer.schedule(task, 0, 1000);
        }catch (Exception e){

        }
    }

    /**
     * Each run sends a progress event with the live position rather than the duration.
     */
    class myTimeTask extends TimerTask {
        @Override
        public void run() {
            sendComplete(false);
        }
    }
    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are set to null here,
     * which makes startTimer build new ones.
     */
    public void endTimer() {
        try{
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
            if (null != task) {
                task.cancel();
                task = null;
            }
        }catch (Exception e){

        }
    }
}
