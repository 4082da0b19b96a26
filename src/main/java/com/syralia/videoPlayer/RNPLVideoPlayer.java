/*
 * A React Native view that hosts a video texture view borrowed from one of two player holders: a
 * detail/list player started by doStart or a full-screen player started by doStartInAllScreen.
 * Setters record the source, mute and full-screen state before playback begins. doStart reads the
 * mute flag to pick the attach path, so setMute must run first. Pause, resume, stop and seek go to
 * the full-screen holder while isFullScreen is set, and to the detail holder otherwise. Status and
 * configuration events reach JS through RCTEventEmitter under this view's id, and posted runnables
 * force children to measure and lay out again.
 */
package com.syralia.videoPlayer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RNPLVideoPlayer extends FrameLayout {

    private final static String TAG = "RNPLVideoPlayer";

    /**
     * Values carried in the "status" field of statusChange events; RNPLVideoPlayerManagerModule
     * exports several of them to JS so both sides compare the same numbers.
     */
    public static int PLPLAYER_STATUS_PLAYING = 7651;
    public static int PLPLAYER_STATUS_ERROR = 7652;
    public static int PLPLAYER_STATUS_STOPPED = 7653;
    public static int PLPLAYER_STATUS_PAUSED = 7654;
    public static int PLPLAYER_STATUS_COMPLETED = 7655;
    public static int PLPLAYER_STATUS_CACHING = 7666;
    public static int PLPLAYER_STATUS_PLAYCOMLETE = 10000;
    /**
     * The status that playerUnmount reports.
     */
    public static int PLPLAYER_STATUS_CHANGEVIDEO = 9999;


    private ReactContext mContext;

    /**
     * Playback sources and their optional headers; setVideoPath and setVideoURI fill these and
     * raise SET_VIDEO_PATH or SET_VIDEO_URI, and setVideoURI_OR_PATH reads the flags to decide
     * which to forward.
     */
    public String video_PATH;
    public Uri video_URL;
    public Map<String, String> video_URL_Header;
    public Map<String, String> video_PATH_Header;
    /**
     * Requested from the current activity in init when write permission is not granted, with
     * request code 1.
     */
    private String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Both holders stay null until doStart or doStartInAllScreen fetches them, so every command
     * null-checks the holder it uses.
     */
    private PLVideoPlayerInstance mPlVideoPlayerInstance;
    private PLVideoFullScreenPlayer mPLVideoFullScreenPlayerInstance;


    /**
     * Texture views taken from the holders; they are re-parented into this layout when they are
     * attached here.
     */
    private PLVideoTextureView reactPLVideoPlayerView;
    private PLVideoTextureView pLVideoPlayerFullView;

    private String video_resizeMode;
    private boolean firstLayout = true;

    private Timer timer;
    private TimerTask task;
    private boolean ALREADY_COMPLETE = false;
    private boolean FIRST_PAUSE = true;

    public boolean SET_VIDEO_URI = false;
    public boolean SET_VIDEO_PATH = false;

    /**
     * Read only by doStart: true takes the addVideoView path, false takes addVideoViewInDetails.
     */
    private boolean videoIsMute = false;
    private boolean isActive = true;
    /**
     * Routing switch for pause, resume, stop and seek; it only flips a flag and never moves views
     * by itself.
     */
    public boolean isFullScreen = false;
    /**
     * One-shot request that onLayout consumes to start the full-screen player on the next layout
     * pass.
     */
    public boolean needStart = false;

    /**
     * Event type names passed to sendRNMessage; SC equals the literal that sendRNMessage checks
     * before logging a status.
     */
    private String SC = "statusChange" ;
    private String FC = "firstFrameShown" ;
    private String PC = "progressChange" ;
    private String VSC = "videoSizeChange" ;
    private String STC = "seekToCompleted" ;
    private String LDC = "loadDurationChange" ;
    private int videoHeight;
    private int videoWidth;
    /**
     * Last screen size in dp, stored by onConfigurationChanged.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Assigned to this in doStartInAllScreen right after the full-screen holder is confirmed
     * non-null, so wherever that holder is non-null this reference is set too.
     */
    private RNPLVideoPlayer mRNplVideoPlayer;


    /**
     * Every constructor funnels into init, so the permission check and context capture happen
     * however the view is created.
     */
    public RNPLVideoPlayer(@NonNull ReactContext context) {
        super(context);
        init(context);
    }

    public RNPLVideoPlayer(@NonNull ReactContext context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RNPLVideoPlayer(@NonNull ReactContext context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RNPLVideoPlayer(@NonNull ReactContext context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * The ReactContext is kept because every event later goes through its RCTEventEmitter module.
     */
    public void init(ReactContext context) {
        verifyStoragePermissions(context);
        this.mContext = context;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Clearing needStart before starting makes this a single start, so later layout passes do
        // not restart the full-screen player.
        if (needStart && mPLVideoFullScreenPlayerInstance != null) {
            needStart = false;
            mPLVideoFullScreenPlayerInstance.start(mRNplVideoPlayer);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Measures this view at its current size as EXACTLY specs, then lays it out in place; a
     * 360x200 view is remeasured at 360x200, and onMeasure passes those specs to every child.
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

    /**
     * Sizes each child to this view's measured size while keeping the child's own left and top,
     * then starts the full-screen player if it is not already playing.
     */
    private final Runnable rVideoLayout = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < getChildCount(); ++i) {
                final View child = getChildAt(i);
                child.measure(
                        MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

                child.layout(child.getLeft(), child.getTop(),
                        child.getLeft() + child.getMeasuredWidth(), child.getTop() + child.getMeasuredHeight());
            }
            if (mPLVideoFullScreenPlayerInstance != null && !mPLVideoFullScreenPlayerInstance.isPlaying()) {
                mPLVideoFullScreenPlayerInstance.start(mRNplVideoPlayer);
            }
        }
    };

    /**
     * Moves only the detail texture view to the origin and keeps its current width and height; all
     * other children are left alone.
     */
    private final Runnable videoLayout = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                if (child == reactPLVideoPlayerView) {
                    child.layout(0, 0, child.getWidth(), child.getHeight());
                }
            }
        }
    };


    public void doStart() {
        //详情开始
        mPlVideoPlayerInstance = PLVideoPlayerInstance.getInstance(mContext);
        reactPLVideoPlayerView = mPlVideoPlayerInstance.mPlVideoPlayer;
        if (getMute()) {
            addVideoView();
        } else {
            addVideoViewInDetails();
        }
    }

    public void doStartInAllScreen() {
        //自定义全屏开始
        enterFullScreen();
        mPLVideoFullScreenPlayerInstance = PLVideoFullScreenPlayer.getInstance(mContext);
        if (mPLVideoFullScreenPlayerInstance == null) {
            return;
        }
        pLVideoPlayerFullView = mPLVideoFullScreenPlayerInstance.mPlVideoPlayer;
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        pLVideoPlayerFullView.setLayoutParams(lp);
        mRNplVideoPlayer = this;

        // Three cases: with no parent the view is added at index 0 and started, under another
        // parent it is detached and re-added first, and when it is already here it is only
        // restarted without re-adding.
        if (mPLVideoFullScreenPlayerInstance.getParentView() == null) {
            addView(pLVideoPlayerFullView, 0);
            mPLVideoFullScreenPlayerInstance.start(this);
        } else if (mPLVideoFullScreenPlayerInstance.getParentView() != this) {
            mPLVideoFullScreenPlayerInstance.removeParentView();
            this.addView(pLVideoPlayerFullView, 0);
            mPLVideoFullScreenPlayerInstance.start(this);
        } else {
            mPLVideoFullScreenPlayerInstance.onlyStart();
        }
    }


    @Override
    public void requestLayout() {
        // super.requestLayout runs first, and then an explicit pass is posted so children are
        // actually remeasured.
        super.requestLayout();
        // re-measure and lay out on the next pass
        post(measureAndLayout);
    }

    public void resizeVideoLayout() {
        // Calls the parent class directly, so measureAndLayout is not posted and only rVideoLayout
        // runs.
        super.requestLayout();
        Log.e("DuoHeeDebug", "resizeVideoLayout");
        post(rVideoLayout);
    }


    /**
     * 设置地址
     */
    private void setVideoURI_OR_PATH() {
        // Without a detail holder there is nothing to forward to; when both sources are flagged,
        // the path goes first and the URI second.
        if (mPlVideoPlayerInstance == null) {
            return;
        }
        if (SET_VIDEO_PATH) {
            mPlVideoPlayerInstance.set_Video_Path(video_PATH, video_PATH_Header);
        }
        if (SET_VIDEO_URI) {
            mPlVideoPlayerInstance.set_Video_URI(video_URL, video_URL_Header);
        }
    }




    //添加到列表播放
    private void addVideoView() {
        if (mPlVideoPlayerInstance == null) {
            return;
        }
        View blackView = new View(mContext);
        blackView.setBackgroundColor(Color.BLACK);
        // Same three attach cases as the full-screen path, but the video goes at index 1, and a
        // view already attached here is started only if it is not playing.
        if (mPlVideoPlayerInstance.getParentView() == null) {
            this.addView(reactPLVideoPlayerView, 1);
            mPlVideoPlayerInstance.start(this);
        } else if (mPlVideoPlayerInstance.getParentView() != this) {
            mPlVideoPlayerInstance.removeParentView();
            this.addView(reactPLVideoPlayerView, 1);
            mPlVideoPlayerInstance.start(this);
        } else if (mPlVideoPlayerInstance.getParentView() == this && !mPlVideoPlayerInstance.isPlaying()) {
            mPlVideoPlayerInstance.start(this);
        }
    }

    //添加到详情播放
    public void addVideoViewInDetails() {
        if (mPlVideoPlayerInstance == null) {
            return;
        }
        View blackView = new View(mContext) ;
        blackView.setBackgroundColor(Color.BLACK);
        // The backdrop goes at index 1 and the video at index 2, so the video draws above the
        // black view.
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        reactPLVideoPlayerView.setLayoutParams(lp);
        if (mPlVideoPlayerInstance.getParentView() == null) {
            this.addView(blackView, 1);
            this.addView(reactPLVideoPlayerView, 2);
            mPlVideoPlayerInstance.start(this);
        } else if (mPlVideoPlayerInstance.getParentView() != this) {
            mPlVideoPlayerInstance.removeParentView();
            this.addView(blackView, 1);
            this.addView(reactPLVideoPlayerView, 2);
            mPlVideoPlayerInstance.start(this);
        } else if (mPlVideoPlayerInstance.getParentView() == this && !mPlVideoPlayerInstance.isPlaying()) {
            mPlVideoPlayerInstance.start(this);
        }
    }

    /**
     * Reposts itself on every frame, so from the first call the children are laid out and a
     * global-layout dispatch is sent on every frame.
     */
    private void addChoregrapher(){
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                manuallyLayoutChildren();
                getViewTreeObserver().dispatchOnGlobalLayout();
                Choreographer.getInstance().postFrameCallback(this);
            }
        });
    }

    /**
     * Puts every child at (0,0) with this view's measured width and height.
     */
    void manuallyLayoutChildren() {
        // propagate layout change to all children
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            //noinspection AndroidLintDrawAllocation
            child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

            // call layout explicitly because measure() does not
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    public void changeActive() {
        isActive = !isActive;
    }


    public void doPause() {
        // If the view is not in full screen but the detail holder is null, control falls through
        // to the full-screen holder when one exists.
        if (mPlVideoPlayerInstance != null && !getFullScreen()) {
            mPlVideoPlayerInstance.pause();
        }else if (mPLVideoFullScreenPlayerInstance != null){
            mPLVideoFullScreenPlayerInstance.pause();
        }
    }

    public void doResume() {
        Log.e("DuoHeeDebug", "doResume: " + getFullScreen());

        if (mPlVideoPlayerInstance != null && !getFullScreen()) {
            // With exactly two children the detail view is attached again through doStart instead
            // of being resumed.
            if(this.getChildCount() == 2){
                doStart();
            }else{
                mPlVideoPlayerInstance.resume();
            }
        } else if (mPLVideoFullScreenPlayerInstance != null) {
            Log.e("DuoHeeDebug", "doResume: mPLVideoFullScreenPlayerInstance");
            mPLVideoFullScreenPlayerInstance.resume();
        } else if (mPLVideoFullScreenPlayerInstance == null) {
            doStartInAllScreen();
        }

    }


    public void doStopPlayback() {
        // Unlike doPause, there is no fallback to the other holder when the selected one is null.
        if (getFullScreen()) {
            if (mPLVideoFullScreenPlayerInstance != null) {
                mPLVideoFullScreenPlayerInstance.stop();
            }
        } else {
            if (mPlVideoPlayerInstance != null) {
                mPlVideoPlayerInstance.stop();
            }
        }
    }

    public void checkViewSize(int measuredWidth, int measuredHeight) {
        // The sizes are not used; the call only schedules videoLayout.
        videoLayoutInDetail();
    }

    public void videoLayoutInDetail() {
        // Skips this class's requestLayout, so measureAndLayout is not posted.
        super.requestLayout();
        post(videoLayout);
    }


    public void playerUnmount() {
        // Tells JS that the video changed by sending a statusChange with
        // PLPLAYER_STATUS_CHANGEVIDEO.
        WritableMap params = Arguments.createMap();
        params.putInt("status", PLPLAYER_STATUS_CHANGEVIDEO);
        sendRNMessage(SC, params);
    }


    /**
     * RN调取几个接口
     *
     * @param timeMilliSecond
     */
    public void seekToVideo(long timeMilliSecond) {

        Log.e("DuoHeeDebug", "seekToVideo" + timeMilliSecond);
        Log.e("DuoHeeDebug", "seekToVideo" + getFullScreen());

        // Routed by the full-screen flag with no fallback, so a seek is dropped if the selected
        // holder is null.
        if (getFullScreen()) {
            if (mPLVideoFullScreenPlayerInstance != null) {
                mPLVideoFullScreenPlayerInstance.seekTo(timeMilliSecond);
            }
        } else {
            if (mPlVideoPlayerInstance != null) {
                mPlVideoPlayerInstance.seekTo(timeMilliSecond);
            }
        }
    }

    public void setVideoPath(String path, @Nullable Map<String, String> headers) {
        // A null or empty path is ignored and leaves any previous path and flag in place; the
        // headers may be null.
        if (path == null || path.equals("")) {
            return;
        }
        SET_VIDEO_PATH = true;
        this.video_PATH = path;
        this.video_PATH_Header = headers;
    }

    public void setVideoURI(Uri uri, @Nullable Map<String, String> headers) {
        // A null uri is ignored, so the earlier URI and its flag stay as they were.
        if (uri == null) {
            return;
        }
        SET_VIDEO_URI = true;
        this.video_URL = uri;
        this.video_URL_Header = headers;
    }


    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setResizeMode(String resizeMode) {
        // A null or empty mode keeps the previous value.
        if (resizeMode == null || resizeMode.equals("")) {
            return;
        }
        this.video_resizeMode = resizeMode;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }


    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }


    public void setMute(boolean isMute) {
        // Only doStart reads this, so changing it after playback has started does not move the
        // view.
        this.videoIsMute = isMute;
    }

    public void setFullScreen(boolean isFullScreen) {
        // Only toggles the flag; the views that are already attached stay where they are.
        if (isFullScreen) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }
    }

    public boolean getMute() {
        return videoIsMute;
    }

    public void setVolume(float lVolume, float rVolume) {
        // Checks the detail holder, and the volume applies only to the detail texture view, never
        // to the full-screen one.
        if (mPlVideoPlayerInstance == null) {
            return;
        }
        reactPLVideoPlayerView.setVolume(lVolume, rVolume);
    }


    /**
     * Request permission
     */
    private void verifyStoragePermissions(ReactContext context) {
        // Any exception from the check or the request is printed and swallowed, so construction
        // still completes.
        try {
            // Check if we have write permission
            int writePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        context.getCurrentActivity(),
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void enterFullScreen() {
        isFullScreen = true;
    }

    public void exitFullScreen() {
        isFullScreen = false;
    }

    public boolean getFullScreen() {
        return isFullScreen;
    }



    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        WritableMap event = Arguments.createMap();
        event.putInt("orientation", orientation);
        // The screen's new size in dp, the unit JS lays out in.
        mWidth = newConfig.screenWidthDp;
        mHeight = newConfig.screenHeightDp;
        event.putInt("width", mWidth);
        event.putInt("height", mHeight);
        if (mContext == null) {
            return;
        }
        mContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(
                        getId(),
                        "configurationChanged",
                        event);
    }

    /**
     * REACT回调
     * @param type
     * @param params
     */
    public void sendRNMessage(String type , WritableMap params){
        if (mContext == null) {
            return;
        }
        // For statusChange, params must hold an int "status", because it is read here for logging
        // before the event is sent.
        if (type.equals("statusChange")) {
            int status = params.getInt("status");
            Log.d("statusChange:", String.valueOf(status));
        }
        mContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(
                        getId(),
                        type,
                        params);
    }

}
