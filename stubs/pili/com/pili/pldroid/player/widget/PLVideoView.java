// Stand-in for PLDroidPlayer's PLVideoView (the SDK is not served): a SurfaceView-backed video view playing through MediaPlayer.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PLVideoView extends MediaPlayerVideoView {

    public PLVideoView(Context context) {
        super(context, new SurfaceView(context));
        ((SurfaceView) getChildAt(0)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                setRenderSurface(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                setRenderSurface(null);
            }
        });
    }

    public void setVideoPath(String path) {
        setVideoPath(path, null);
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /** MediaPlayer keeps no cache of its own, so there is nothing to delete. */
    public void delCache(String url) {
    }
}
