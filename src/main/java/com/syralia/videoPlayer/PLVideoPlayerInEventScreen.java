/*
 * Wraps one player view in a FrameLayout and forwards its playback events to a React Native bridge
 * object as named messages. The source is stored by set_Video_URI or set_Video_Path and applied by
 * doStart. doStart also registers the listeners, starts a once-a-second progress timer, starts
 * playback and reports the playing status. Pause, stop, errors and completion end the timer;
 * completion also sends a final progress report with the position at the end. The player view and
 * the bridge object are static, so the latest constructor or setParent call replaces them for
 * every instance.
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

/**
 * 由视频播放器管理类,负责播放器的生命周期管理和界面显示
 */
public class PLVideoPlayerInEventScreen extends FrameLayout {
    private static PLVideoPlayerInstanceTest mPLVideoPlayerInstance;
    public static PLVideoView mPlVideoPlayer;
    private static final String TAG = PLVideoPlayerInstance.class.getSimpleName();
    private boolean isURI = false;
    private String videoPath;
    private Uri videoUrl;
    private Map<String, String> head;
    private int targetTag;
    /**
     * Codes sent as the status field of statusChange messages by doStart, doPause, doStopPlayback,
     * the completion listener and the error listener.
     */
    public static int PLPLAYER_STATUS_STOPPED = 7653;
    public static int PLPLAYER_STATUS_PAUSED = 7654;
    public static int PLPLAYER_STATUS_PLAYING = 7651;
    public static int PLPLAYER_STATUS_COMPLETED = 7655;
    public static int PLPLAYER_STATUS_ERROR = 7652;
    public static int PLPLAYER_STATUS_CHANGEVIDEO = 9999;
    public static int PLPLAYER_STATUS_PLAYCOMLETE = 10000;
    private static RNPLVideoPlayer parent;
    private ReactContext mContext;
    private Timer timer;
    private TimerTask task;

    private View backView;

    /**
     * Message names passed to sendRNMessage: statusChange for status codes, firstFrameShown after
     * prepare, progressChange from the timer, videoSizeChange, seekToCompleted, and
     * loadDurationChange for buffering.
     */
    private String SC = "statusChange";

    private String FC = "firstFrameShown";

    private String PC = "progressChange";

    private String VSC = "videoSizeChange";
    private String STC = "seekToCompleted";
    private String LDC = "loadDurationChange";

    /**
     * Measures this layout exactly at its current width and height and lays it out in place;
     * rLayout posts it after requestLayout, so it runs on a later pass of the UI thread's message
     * queue.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    public PLVideoPlayerInEventScreen(@NonNull ReactContext context, RNPLVideoPlayer parent) {
        super(context);
        PLVideoPlayerInEventScreen.parent = parent;
        mContext = context;
        mPlVideoPlayer = new PLVideoView(mContext);
        AVOptions options = new AVOptions();
        options.setInteger("accurate-seek", 1);
        // The cache goes to a subfolder of the Pictures directory.
        options.setString("cache-dir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/PengYouPai");
        mPlVideoPlayer.setAVOptions(options);
        addView(mPlVideoPlayer);
    }

    /**
     * 初始化事件监听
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

    /*
     * 开始播放
     * */

    public void doStart() {
        mPlVideoPlayer.setDisplayAspectRatio(1);
        // isURI tells which of set_Video_URI and set_Video_Path was called last.
        if (isURI) {
            mPlVideoPlayer.setVideoURI(videoUrl, head);
        } else {
            mPlVideoPlayer.setVideoPath(videoPath, head);
        }
        // The listeners are attached again on every doStart, before start is called.
        initListener();
        // The timer's first report goes out with no delay and then every second after that.
        startTimer();
        mPlVideoPlayer.start();
        WritableMap value = Arguments.createMap();
        value.putInt("status", PLPLAYER_STATUS_PLAYING);
        // The playing status is sent as soon as start is called, not when the player confirms
        // playback.
        parent.sendRNMessage(SC, value);
    }


    /**
     * 对 view 进行异步测量
     */

    public void rLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

    /**
     * 暂停播放
     */
    public void doPause() {
        if (mPlVideoPlayer == null) {
            return;
        }
        mPlVideoPlayer.pause();
        // With the timer ended, no progress reports are sent until the next doStart.
        endTimer();
        WritableMap value = Arguments.createMap();
        value.putInt("status", PLPLAYER_STATUS_PAUSED);
        parent.sendRNMessage(SC, value);
    }

    /**
     * 停止播放
     */
    public void doStopPlayback() {
        if (mPlVideoPlayer == null) {
            return;
        }
        mPlVideoPlayer.stopPlayback();
        endTimer();
        WritableMap value = Arguments.createMap();
        value.putInt("status", PLPLAYER_STATUS_STOPPED);
        parent.sendRNMessage(SC, value);
    }

    /* 跳转到特定的时间点
     * */
    public void seekToVideo(long seekTo) {
        if (mPlVideoPlayer == null) {
            return;
        }
        mPlVideoPlayer.seekTo(seekTo);
    }

    /*
     * 设置路径
     * */
    public void setVideoPath(String path, Map<String, String> headers) {
        if (mPlVideoPlayer == null) {
            return;
        }
        // Hands the path straight to the player without storing it, so a later doStart reapplies
        // whatever set_Video_Path or set_Video_URI last stored.
        mPlVideoPlayer.setVideoPath(path, headers);
    }

    /*
     * 设置视频 URI
     * */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        if (mPlVideoPlayer == null) {
            return;
        }
        // Like setVideoPath, it leaves the stored URI untouched.
        mPlVideoPlayer.setVideoURI(uri, headers);
    }

    /*
     * 设置音量
     * */
    public void setVolume(float leftVolume, float rightVolume) {
        if (mPlVideoPlayer == null) {
            return;
        }
        mPlVideoPlayer.setVolume(leftVolume, rightVolume);
    }

    /*
     * 判断播放状态
     * */
    public boolean isPlaying() {
        if (mPlVideoPlayer == null) {
            return false;
        }
        return mPlVideoPlayer.isPlaying();
    }

    /**
     * 获取当前 URI
     */

    public Uri getVideoURI() {
        // Returns the URI stored by set_Video_URI; setVideoURI does not change it.
        return videoUrl;
    }

    /**
     * 获取当前 路径
     */
    public String getVideoPath() {
        return videoPath;
    }

    /*
     * 赋予新的uri
     * */
    public void set_Video_URI(Uri videoUrl, Map<String, String> head) {
        // An empty URI is ignored and the previous source stays; unlike set_Video_Path, the URI is
        // also handed to the player right away.
        if (videoUrl.toString().equals(""))
            return;
        isURI = true;
        this.videoUrl = videoUrl;
        this.head = head;
        mPlVideoPlayer.setVideoURI(videoUrl, head);
    }

    public void set_Video_Path(String videoPath, Map<String, String> head) {
        // An empty path is ignored, and a stored path reaches the player only in doStart.
        if (videoPath.equals(""))
            return;
        isURI = false;
        this.videoPath = videoPath;
        this.head = head;
    }

    /**
     * 准备完成监听
     */
    private PLOnPreparedListener mPLOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
            // After preparing, the accurate-seek option and the display aspect ratio are applied
            // again before the duration goes out as firstFrameShown.
            AVOptions options = new AVOptions();
            // 设置视频 等比例 填充模式
            mPlVideoPlayer.setDisplayAspectRatio(1);
            options.setInteger("accurate-seek", 1);
            mPlVideoPlayer.setAVOptions(options);
            /*
             * Callback that called onPrepared
             * */
            WritableMap value = Arguments.createMap();

            // preparedTime is the time taken to prepare, in ms; the duration goes out in seconds.
            value.putDouble("duration", mPlVideoPlayer.getDuration() / 1000.0);

            parent.sendRNMessage(FC, value);
        }

    };

    /**
     * 播放状态变化
     */
    private PLOnInfoListener mPLOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            WritableMap value = Arguments.createMap();
            // The codes listed here are dropped, and any other code is forwarded unchanged as the
            // status field.
            switch (what) {
                // 这些状态不上报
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
                    value.putInt("status", what);
                    parent.sendRNMessage(SC, value);
                    break;
            }
        }
    };

    /**
     * 播放完成时回调
     */
    private PLOnCompletionListener mPLOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            // The completed status goes out first; the timer is cancelled before the final report,
            // so no later scheduled tick follows it.
            WritableMap value = Arguments.createMap();
            value.putInt("status", PLPLAYER_STATUS_COMPLETED);
            parent.sendRNMessage(SC, value);
            /**
             * 最后调用一次 sendComplete 保证在播放完毕时更新页面进度条
             */
            endTimer();
            sendComplete(true);
        }
    };

    /**
     * 监听视频 尺寸变化
     */
    private PLOnVideoSizeChangedListener mPLOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            /*
            * Callback called onVideoSizeChanged
            * */
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            // The player view is resized to the video's reported pixel size, and the same width
            // and height go out in videoSizeChange.
            mPlVideoPlayer.setLayoutParams(layoutParams);
            mPlVideoPlayer.setDisplayAspectRatio(1);
            WritableMap value = Arguments.createMap();
            value.putInt("width", width);
            value.putInt("height", height);
            parent.sendRNMessage(VSC, value);
        }
    };

    /**
     * 播放错误
     */
    private PLOnErrorListener mPLOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            // The error status is sent before playback stops and the timer ends, and the listener
            // returns false to the player.
            WritableMap value = Arguments.createMap();
            value.putInt("status", PLPLAYER_STATUS_ERROR);
            parent.sendRNMessage(SC, value);
            mPlVideoPlayer.stopPlayback();
            endTimer();
            return false;
        }
    };

    /**
     * 缓冲监听状态
     */
    private PLOnBufferingUpdateListener mPlOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            /*
            *callback called onBufferingUpdate
            * */
            WritableMap value = Arguments.createMap();
            // Treats percent as a percentage and gives loaded seconds: 60000 ms at 25 gives 15.
            value.putDouble("duration", mPlVideoPlayer.getDuration() * percent / 100000.0);
            parent.sendRNMessage(LDC, value);
        }
    };

    /**
     * 跳转完成监听器
     */
    private PLOnSeekCompleteListener mPlOnSeekCompleteListener = new PLOnSeekCompleteListener() {
        @Override
        public void onSeekComplete() {
            WritableMap value = Arguments.createMap();
            // Fractional seconds, like the progress events: 61500 ms gives 61.5.
            value.putDouble("duration", mPlVideoPlayer.getDuration() / 1000.0);
            value.putDouble("currentTime", mPlVideoPlayer.getCurrentPosition() / 1000.0);
            value.putBoolean("isCompleted", true);
            parent.sendRNMessage(STC, value);
        }
    };

    public void setParent(RNPLVideoPlayer parent) {
        PLVideoPlayerInEventScreen.parent = parent;
    }


    /**
     * Called every second from the Timer's own thread by myTimeTask, and once from the completion
     * listener with true. A negative duration or position becomes 0, and both go out in seconds:
     * 12345 ms gives 12.345.
     */
    public void sendComplete(boolean complete) {
        /**
         * 向 RN 发送信息
         */
        WritableMap value = Arguments.createMap();
        double duration = (mPlVideoPlayer.getDuration() < 0) ? 0 : mPlVideoPlayer.getDuration();
        double currentTime = (mPlVideoPlayer.getCurrentPosition() < 0) ? 0 : mPlVideoPlayer.getCurrentPosition();
        Log.d("aaaa", "time" + mPlVideoPlayer.getCurrentPosition());
        value.putDouble("duration", duration / 1000);
        if (!complete)
            value.putDouble("currentTime", currentTime / 1000);
        else
            // 当complete为true时候，说明时长runout，直接传递total当前播放时长即可
            value.putDouble("currentTime", duration / 1000);
        parent.sendRNMessage(PC, value);
    }

    /**
     * 用于传递播放器时间给 RN 界面进行进度显示 任务
     */
    class myTimeTask extends TimerTask {
        @Override
        public void run() {
            sendComplete(false);
        }
    }

    /**
     * A second call before endTimer reuses the task that is already scheduled, which Timer rejects
     * with IllegalStateException; the empty catch swallows it, so the existing one-second schedule
     * keeps running.
     */
    public void startTimer() {
        /**
         * 用于传递播放器时间给 RN 界面进行进度显示
         */
        try {
            if (timer == null)
                timer = new Timer();
            if (task == null) {
                task = new myTimeTask();
            }
            timer.schedule(task, 0, 1000);//开始计时，1秒跑一次
        } catch (Exception e) {
        }
    }

    /**
     * A cancelled Timer or TimerTask can't be scheduled again, so both are dropped and the next
     * startTimer builds new ones.
     */
    public void endTimer() {
        try {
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
}
