/*
 * Fills a blue quadrilateral at alpha 50 that marks selected text, drawn as an ordinary view
 * rather than a popup. config rebuilds the path from the start and end ShowChar corners, shifted
 * by a caller-given location and moved up by the status bar height. onDraw then fills that path on
 * the next draw. updateLocation resizes and repositions the view through FrameLayout margins, but
 * only while it has a parent, and dismiss detaches it from that parent.
 */
package com.syralia.rubyText;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SelectTextView extends View {
    /**
     * Stays 0 unless the constructor's context is an Activity; config subtracts it from every y.
     */
    public int statusBarHeight;
    private Context mContext;
    private Activity mActivity;

    private Path mSelectTextPath;
    private Paint mTextSelectPaint;

    private WindowManager mWindowManager;
    private FrameLayout.LayoutParams params;
    private Window mWindow;

    public SelectTextView(Context context) {
        super(context);
        this.mContext = context;
        // getWindow unwraps the context down to its Activity, and the window manager is read from
        // that window.
        mWindow = getWindow(mContext);
        mWindowManager = mWindow.getWindowManager();
        initPaint();
        setStateBarHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e("%%%%%SelectTextView", "onDraw");
        canvas.drawPath(mSelectTextPath, mTextSelectPaint);
    }

    private void setStateBarHeight() {
        int resourceId;
        if (mContext instanceof Activity) {
            //获取状态栏高度
            mActivity = (Activity) mContext;
            Resources res = mActivity.getResources();
            // Looks up the platform's status_bar_height dimension in the android package and reads
            // it in pixels.
            resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
    }

    private void initPaint() {
        mSelectTextPath = new Path();

        mTextSelectPaint = new Paint();
        mTextSelectPaint.setAntiAlias(true);
        mTextSelectPaint.setColor(Color.BLUE);
        mTextSelectPaint.setAlpha(50);
    }

    /**
     * Example: start top-left (10,100), end top-right (90,100), end bottom-right (90,130), start
     * bottom-left (10,130), location {0,200} and a 60 px status bar give (10,240), (90,240),
     * (90,270), (10,270).
     */
    public void config(Window window, ShowChar startShowChar, ShowChar endShowChar, int[] location) {

        // Clearing first makes each call replace the previous shape instead of adding to it; the
        // new shape appears only when the view is next drawn.
        mSelectTextPath.reset();

        mSelectTextPath.moveTo(startShowChar.TopLeftPosition.x + location[0], startShowChar.TopLeftPosition.y + location[1] - statusBarHeight);
        // Point order is start top-left, end top-right, end bottom-right, start bottom-left.
        mSelectTextPath.lineTo(endShowChar.TopRightPosition.x + location[0], endShowChar.TopRightPosition.y + location[1] - statusBarHeight);
        mSelectTextPath.lineTo(endShowChar.BottomRightPosition.x + location[0], endShowChar.BottomRightPosition.y + location[1] - statusBarHeight);
        mSelectTextPath.lineTo(startShowChar.BottomLeftPosition.x + location[0], startShowChar.BottomLeftPosition.y + location[1] - statusBarHeight);


    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void updateParams(int xPos, int yPos, int width, int height, FrameLayout.LayoutParams params) {
        params.width = width;
        params.height = height;
        setLeftMargin(params, xPos);
        setTopMargin(params, yPos);
        setLayoutParams(params);
    }

    private void setLeftMargin(FrameLayout.LayoutParams params, int xPos) {
        // FrameLayout.LayoutParams extends MarginLayoutParams, so only a null params reaches the
        // log branch.
        if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
            params.leftMargin = xPos;
        } else {
            Log.e(FloatingActionButton.class.getSimpleName(), "cannot recognize LayoutParams: " + params);
        }
    }

    private void setTopMargin(FrameLayout.LayoutParams params, int yPos) {
        if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
            params.topMargin = yPos;
        } else {
            Log.e(FloatingActionButton.class.getSimpleName(), "cannot recognize LayoutParams: " + params);
        }
    }


    /**
     * Without a parent the new size and margins are not applied at all; with one, they take effect
     * through setLayoutParams.
     */
    public void updateLocation(int xPos, int yPos, int width, int height, FrameLayout.LayoutParams params) {
        if (getParent() != null) {
            updateParams(xPos, yPos, width, height, params);
        } else {
            Log.v(FloatingActionButton.class.getSimpleName(), "updateLocation() is called without parent");
        }
    }

    /**
     * Follows base contexts recursively until it reaches an Activity; returns null for a null
     * context or for a chain that ends without one.
     */
    public static Window getWindow(Context context) {
        if (context == null) {
            return null;
        }

        if (context instanceof Activity) {
            return ((Activity) context).getWindow();
        }

        if (context instanceof ContextWrapper) {
            return getWindow(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }
}
