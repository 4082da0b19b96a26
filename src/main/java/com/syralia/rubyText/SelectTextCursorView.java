/*
 * Shows one text-selection handle, a blue bar and circle drawn in its own popup window, and drags
 * it from character to character. A drag of more than 20 px goes to updateCursor. updateCursor
 * converts the point to the text view's coordinates and finds the ShowChar under it in the shared
 * line data. It then moves the popup to that character's bottom-left corner for a left handle, or
 * its bottom-right corner for a right handle. showCursor and the hit test both refresh the shared
 * location array from the text view's position in its window before using it.
 */
package com.syralia.rubyText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

public class SelectTextCursorView extends View {
    private PopupWindow mCursor;
    private View mTextView;
    private Paint mPaint;//光标画笔
    private Paint mCirclePaint;//小圆球画笔
    private int mCircleRadius = 20;//小圆球的半径
    private int mWidth = mCircleRadius * 2;//弹出窗口的宽度
    private int mHeight = mCircleRadius * 2;//弹出窗口的高度
    private int mPadding = 15;//画笔中心相对于窗体边界的间距
    private float mTouchX;//按下时的X坐标(相对于当前视图)
    private float mTouchY;//按下时的Y坐标(相对于当前视图)
    private boolean isLeft;//是否是左游标
    /**
     * The text view's position in its window, rewritten by getLocationInWindow before each
     * conversion and shared by showCursor, getCursorX, getCursorY, the touch handler and the hit
     * test.
     */
    private int[] location = new int[2];
    private Context mContext;
    private List<ShowLine> mLinesData = null;

    /**
     * Height of one character (bottom minus top), taken from the first character the hit test
     * reaches and then kept for the life of the view; judgeTouchChar widens each character's
     * vertical hit band by half of it above and below.
     */
    private int mTextHeight = 0;

    public SelectTextCursorView(Context context, View textView, boolean isLeft, List<ShowLine> linesData) {
        super(context);
        this.mContext = context;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLUE);

        mCursor = new PopupWindow(this);
        // Lets the popup extend past the screen bounds instead of being pushed back inside them.
        mCursor.setClippingEnabled(false);
        // With the defaults the popup is 70 x 47 px: width 40 + 15 * 2 = 70, height 40 + 15 / 2 =
        // 47, since integer division drops the half.
        mCursor.setWidth(mWidth + mPadding * 2);
        mCursor.setHeight(mHeight + mPadding / 2);
        mCursor.setOutsideTouchable(true);
        mTextView = textView;
        this.isLeft = isLeft;

        this.mLinesData = linesData;

    }

    /**
     * 宽度：
     * mPadding+mCircleRadius*2+mPadding
     * 高度：
     * mCircleRadius+mPadding/2（安卓默认弹出窗口的Y是向下展开的，即mHeight值会向下增加，所以还要补上一段未绘制的空间）
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The bar fills the circle's upper-right quarter for a left handle and its upper-left
        // quarter for a right handle, so getCursorX puts the bar's inner edge on the character's
        // edge. For a left handle the popup x is charX - 55 and the bar ends at 55, which is
        // charX; for a right handle the popup x is charX - 15 and the bar starts at 15.
        if (isLeft) {
            canvas.drawRect(mCircleRadius + mPadding, 0, mCircleRadius * 2 + mPadding, mCircleRadius, mPaint);//画布中光标的实际坐标
            canvas.drawCircle(mCircleRadius + mPadding, mCircleRadius, mCircleRadius, mPaint);//这里的圆心是相对于View
        } else {
            canvas.drawRect(mPadding, 0, mCircleRadius + mPadding, mCircleRadius, mPaint);
            canvas.drawCircle(mCircleRadius + mPadding, mCircleRadius, mCircleRadius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The press point only serves as the origin of the 20 px threshold; moves never
                // reset it, so the threshold is always measured from the original press.
                mTouchX = event.getX();
                mTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                // Only a move of more than 20 px from the press point, in any direction, moves the
                // handle.
                if (Math.abs(event.getY() - mTouchY) > 20 || Math.abs(event.getX() - mTouchX) > 20) {

                    // Raw coordinates minus the text view's window offset give the point in
                    // text-view coordinates; y then loses mHeight (40 px), so the lookup uses a
                    // point 40 px above the finger.
                    mTextView.getLocationInWindow(location);
                    float cursorX = event.getRawX();
                    float cursorY = event.getRawY();

                    Log.e("&&&&&Select", event.getX() + "  " + event.getY() + "    " + event.getRawX() + " " + event.getRawY() + "    " + location[0] + "     " + location[1]);

                    //传入光标实际最新坐标，相对于TextView
                    updateCursor(cursorX - location[0], cursorY - location[1] - mHeight);
                }

                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        // Every event is consumed, so the view keeps receiving the moves of the gesture; ACTION_UP
        // does nothing.
        return true;
    }

    /**
     * x and y are in text-view coordinates; an open popup is moved with update, where -1 for width
     * and height keeps its current size, otherwise it is opened anchored to the text view.
     */
    public void showCursor(int x, int y) {
        mTextView.getLocationInWindow(location);

        if (mCursor.isShowing()) {
            mCursor.update(getCursorX(x), getCursorY(y), -1, -1);
        }
        //第一次showAtLocation（）需要获得全局的坐标x,y
        else {
            mCursor.showAtLocation(mTextView, Gravity.NO_GRAVITY, getCursorX(x), getCursorY(y));
        }

    }

    /**
     * mCursor弹出窗口的X实际是mTextView的X
     */
    private int getCursorX(int x) {
        if (isLeft) {
            return x + location[0] - mCircleRadius - mCircleRadius - mPadding;//这里的x是mTextView中的x坐标，带加上location[0]过渡到全局定位
        } else {
            return x + location[0] - mPadding;
        }
    }

    /**
     * mCursor弹出窗口的Y实际是mTextView的Y
     */
    private int getCursorY(int y) {
        return y + location[1];//这里的y是相对于mTextView的y
    }

    public void updateCursor(float x, float y) {


        ShowChar curSelectedChar = DetectPressMoveShowChar(x, y);
        Log.e("&&&&&updateCursor", curSelectedChar == null ? "null" : String.valueOf(curSelectedChar.chardata));
        //绘制
        if (curSelectedChar == null) {
            // A point that hits no character, or only a newline, leaves the handle where it is.
            return;
        }
        if (isLeft) {
            showCursor(curSelectedChar.BottomLeftPosition.x, curSelectedChar.BottomLeftPosition.y);
        } else {
            showCursor(curSelectedChar.BottomRightPosition.x, curSelectedChar.BottomRightPosition.y);
        }

    }

    public void dismiss() {
        if (mCursor.isShowing()) {
            mCursor.dismiss();
        }
    }

    public ShowChar DetectPressMoveShowChar(float x, float y) {
        //获取当前要处理的字符的性质
        for (ShowLine tempShowLine : mLinesData) {//找出该字符所在的行
            for (ShowChar tempShowChar : tempShowLine.CharsData) {
                // A character whose bottom lies more than 20 px above y ends the scan of its line,
                // so lines above the point are left after their first character.
                if (y > tempShowChar.BottomLeftPosition.y + 20) {
                    break;
                } else if (mTextHeight == 0) {
                    mTextHeight = tempShowChar.BottomLeftPosition.y - tempShowChar.TopLeftPosition.y;
                }
                // The first character that judgeTouchChar accepts wins; null when none does.
                if (judgeTouchChar(x, y, tempShowChar)) {


                    return tempShowChar;
                }
            }
        }
        return null;
    }

    /**
     * Example: a character spanning x 100 to 130, top 200, bottom 240, with mTextHeight 40,
     * accepts x in [100, 130] and y in [180, 260].
     */
    private boolean judgeTouchChar(float x, float y, ShowChar showChar) {
        mTextView.getLocationInWindow(location);
        //只有手指处于字符区域才能选中
        if (x >= (showChar.BottomLeftPosition.x) && x <= showChar.BottomRightPosition.x) {
            //判断落在哪一行
            if (y >= showChar.TopLeftPosition.y - mTextHeight / 2 && y <= showChar.BottomLeftPosition.y + mTextHeight / 2) {
                // A newline character is never selected, even when the point falls inside its box.
                return showChar.chardata != '\n';
            }
        }


        return false;
    }
}
