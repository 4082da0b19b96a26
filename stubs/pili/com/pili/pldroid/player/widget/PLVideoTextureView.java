// Stand-in for PLDroidPlayer's PLVideoTextureView (the SDK is not served): a TextureView-backed video view playing through MediaPlayer.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

public class PLVideoTextureView extends MediaPlayerVideoView {

    public PLVideoTextureView(Context context) {
        super(context, new TextureView(context));
        ((TextureView) getChildAt(0)).setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                setRenderSurface(new Surface(texture));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                setRenderSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    /** Shows only this part of the video (in video pixels); an empty area shows all of it. */
    public void setVideoArea(int left, int top, int right, int bottom) {
        areaLeft = left;
        areaTop = top;
        areaRight = right;
        areaBottom = bottom;
        requestLayout();
    }
}
