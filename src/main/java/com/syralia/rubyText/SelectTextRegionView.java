/*
 * Shows a translucent blue rectangle (alpha 50 of 255) in a popup window over a region given in
 * the text view's coordinates, shifted by the text view's position in its window. The popup
 * ignores touches, so input passes to whatever lies beneath it. show moves and resizes an open
 * popup or opens a new one, and dismiss closes it only if it is showing.
 */
package com.syralia.rubyText;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class SelectTextRegionView extends View {
    private View mTextView;
    private PopupWindow selectRegonWindow;
    private int[] location = new int[2];

    public SelectTextRegionView(Context context, View textView) {
        super(context);
        selectRegonWindow = new PopupWindow(this);
        Drawable drawable = new ColorDrawable(Color.BLUE);
        drawable.setAlpha(50);
        selectRegonWindow.setBackgroundDrawable(drawable);

        selectRegonWindow.setTouchable(false);
        selectRegonWindow.setOutsideTouchable(true);

        mTextView = textView;
    }

    public void show(int x, int y, int width, int height) {
        Log.e("@@@@SelectTextRegionViw", "show");

        //要显示的区域是相对于mTextView的，而popupWindow需要的X,Y是窗口中的坐标
        mTextView.getLocationInWindow(location);
        if (selectRegonWindow.isShowing()) {
            selectRegonWindow.update(x + location[0], y + location[1], width, height);
        }
        //第一次showAtLocation（）需要获得全局的坐标x,y
        else {
            // showAtLocation takes no size, so the size is set before the first show; later calls
            // pass width and height to update instead.
            selectRegonWindow.setWidth(width);
            selectRegonWindow.setHeight(height);
            selectRegonWindow.showAtLocation(mTextView, Gravity.NO_GRAVITY, x + location[0], y + location[1]);
        }
    }

    public void dismiss() {
        if (selectRegonWindow.isShowing()) {
            selectRegonWindow.dismiss();
        }
    }
}
