// Stand-in for the playback body shared by PLDroidPlayer's video views (the SDK is not served): hands playback on to Android's MediaPlayer.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.io.IOException;
import java.util.Map;

abstract class MediaPlayerVideoView extends FrameLayout {
    private MediaPlayer player;
    private Uri uri;
    private Map<String, String> headers;
    private Surface surface;
    private boolean prepared, preparing, startWhenPrepared;
    private long prepareStart;
    private float leftVolume = 1, rightVolume = 1;
    private AVOptions options = new AVOptions();
    protected int bufferPercentage, videoWidth, videoHeight, aspectRatio = 1;
    protected int areaLeft, areaTop, areaRight, areaBottom;

    private PLOnPreparedListener onPrepared;
    private PLOnInfoListener onInfo;
    private PLOnCompletionListener onCompletion;
    private PLOnVideoSizeChangedListener onVideoSizeChanged;
    private PLOnErrorListener onError;
    private PLOnBufferingUpdateListener onBufferingUpdate;
    private PLOnSeekCompleteListener onSeekComplete;

    MediaPlayerVideoView(Context context, View renderView) {
        super(context);
        addView(renderView);
    }

    /** The render view hands its surface here when it has one (null when it is gone). */
    void setRenderSurface(Surface s) {
        surface = s;
        if (player != null) {
            player.setSurface(s);
        }
    }

    public void setAVOptions(AVOptions avOptions) {
        options = avOptions;
    }

    public void setOnPreparedListener(PLOnPreparedListener l) { onPrepared = l; }
    public void setOnInfoListener(PLOnInfoListener l) { onInfo = l; }
    public void setOnCompletionListener(PLOnCompletionListener l) { onCompletion = l; }
    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener l) { onVideoSizeChanged = l; }
    public void setOnErrorListener(PLOnErrorListener l) { onError = l; }
    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener l) { onBufferingUpdate = l; }
    public void setOnSeekCompleteListener(PLOnSeekCompleteListener l) { onSeekComplete = l; }

    public void setVideoPath(String path, Map<String, String> headers) {
        setVideoURI(Uri.parse(path), headers);
    }

    /** Opens the source in a fresh MediaPlayer; start prepares and plays it. */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
        open();
    }

    private void open() {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            preparing = false;
            if (onPrepared != null) onPrepared.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStart));
            if (startWhenPrepared) mp.start();
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (onInfo != null) onInfo.onInfo(what, extra);
            return true;
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletion != null) onCompletion.onCompletion();
        });
        player.setOnVideoSizeChangedListener((mp, w, h) -> {
            videoWidth = w;
            videoHeight = h;
            requestLayout();
            if (onVideoSizeChanged != null) onVideoSizeChanged.onVideoSizeChanged(w, h);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            // MediaPlayer is left in its error state: nothing is prepared and nothing completes.
            prepared = preparing = startWhenPrepared = false;
            // MediaPlayer's own what code is passed on, as is MEDIA_ERROR_IO when setDataSource
            // fails. These are not the SDK's PLOnErrorListener error codes, so checks against
            // those constants will not match.
            if (onError != null) onError.onError(what);
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            bufferPercentage = percent;
            if (onBufferingUpdate != null) onBufferingUpdate.onBufferingUpdate(percent);
        });
        player.setOnSeekCompleteListener(mp -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete();
        });
        player.setVolume(leftVolume, rightVolume);
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(getContext(), uri, headers);
        } catch (IOException e) {
            if (onError != null) onError.onError(MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private void release() {
        prepared = preparing = startWhenPrepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void start() {
        if (player == null) {
            if (uri == null) return;
            open();
        }
        if (prepared) {
            player.start();
        } else if (!preparing) {
            preparing = startWhenPrepared = true;
            prepareStart = SystemClock.elapsedRealtime();
            try {
                player.prepareAsync();
            } catch (IllegalStateException e) {
                preparing = startWhenPrepared = false;
            }
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) player.pause();
    }

    /** Releases the player; a later start opens the same source again. */
    public void stopPlayback() {
        release();
    }

    public void seekTo(long msec) {
        if (!prepared) return;
        boolean accurate = options.getInteger("accurate-seek", 0) == 1;
        player.seekTo(msec, accurate ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_PREVIOUS_SYNC);
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    // The two below are also read from the callers' timer threads, so a player released meanwhile counts as none.
    public long getDuration() {
        MediaPlayer p = player;
        try {
            return prepared && p != null ? p.getDuration() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public long getCurrentPosition() {
        MediaPlayer p = player;
        try {
            return prepared && p != null ? p.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (player != null) player.setVolume(left, right);
    }

    /** 0 keeps the video's own size, 2 fills the view (cropping), anything else fits it inside. */
    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    /** Lays the render view out so the video (or its chosen area) sits centred as the aspect ratio says. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left, h = bottom - top;
        View render = getChildAt(0);
        if (videoWidth == 0 || videoHeight == 0) {
            render.layout(0, 0, w, h);
            return;
        }
        boolean area = areaRight > areaLeft && areaBottom > areaTop;
        float ax = area ? areaLeft : 0, ay = area ? areaTop : 0;
        float aw = area ? areaRight - areaLeft : videoWidth, ah = area ? areaBottom - areaTop : videoHeight;
        // Any ratio other than 0 and 2 gets the fitting scale, so the SDK's fixed 16:9 and 4:3
        // ratios (3 and 4) fit the video inside the view rather than forcing those shapes.
        float scale = aspectRatio == 0 ? 1 : aspectRatio == 2 ? Math.max(w / aw, h / ah) : Math.min(w / aw, h / ah);
        int x = Math.round((w - aw * scale) / 2 - ax * scale), y = Math.round((h - ah * scale) / 2 - ay * scale);
        int rw = Math.round(videoWidth * scale), rh = Math.round(videoHeight * scale);
        render.measure(MeasureSpec.makeMeasureSpec(rw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rh, MeasureSpec.EXACTLY));
        render.layout(x, y, x + rw, y + rh);
    }
}
