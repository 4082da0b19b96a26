/*
 * Lays out a string as lines of text with decorator underlines and annotations inside a React
 * Native view, and lets the user pick a span of it. setText, setDecorator and setNumberOfLines
 * drop the line data and request a layout, and the next measure rebuilds the lines through
 * TextUtil.BreakText, after which onDraw paints text, underlines and annotations from the same
 * line list. onTouchEvent keeps the down point, which the click and long-click listeners read to
 * find the touched character, compute a selection and report it to JavaScript through
 * RCTEventEmitter events keyed by getId(). A SelectAndCursorView overlay paints the selection and
 * hosts two TextViewCursor handles, whose drags run cursorMove to clamp the selection by the regex
 * rules and, from Android O on, show a MagnifierView popup.
 */
package com.syralia.rubyText;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.syralia.MainActivity;
import com.syralia.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DHTextView extends LinearLayout {

    /**
     * Span most recently tested against the selection rule while a handle is dragged, from the
     * dragged character to the fixed end, both ends included.
     */
    private String selectChars;
    /**
     * Baseline of the next line to draw; onDraw resets it to the first baseline and drawEveryLine
     * then moves it down by each line's rowSpacing.
     */
    private float LineYPosition;
    /**
     * Snapshot of this view that showMagnifier renders for each drag step and MagnifierView.onDraw
     * crops into a circle.
     */
    private Bitmap screenBitmap;
    private Canvas magnifierCanvas;
    /**
     * Handed to the TextUtil underline and annotation helpers as their second paint, next to the
     * body text paint.
     */
    private TextPaint selectionPinPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Compiled form of regOfSelection; it is built in initMeasure, and every selection step tests
     * against it.
     */
    private Pattern pattern;
    private String annotationColor;
    /**
     * Vertical slack in pixels that DetectPressShowChar adds above and below each character, so a
     * tap on ruby text above a character still finds it.
     */
    private int rubySpanMarginTop = 15;//ruby文本
    private int RubyTextSize;
    /**
     * TextHeight is copied from the first broken line; it sets the vertical slack of
     * DetectPressMoveShowChar and the handle hit areas, and goes to the annotation helper.
     */
    private float RubyTextHeight, TextHeight;
    private Bitmap mBitmapOfView;
    private ShowChar isSelected;
    /**
     * Character found by the latest tap, long press or handle drag; null when the touch missed
     * every character.
     */
    private ShowChar isSelectingChar;
    /**
     * Body text paint used both to break lines and to draw them, so measuring and painting agree
     * on widths.
     */
    private TextPaint paint = new TextPaint();
    private float rowSpacing;//行距
    private float mViewWidth;
    /**
     * Fill paint for the selection shapes drawn by DrawSeletLinesBg and DrawPressSelectText.
     */
    private Paint mTextSelectPaint = new Paint();
    private float endX = 0;
    private String text;
    private float lineEndNumber = 0;
    private ReactContext mContext;
    /**
     * Coordinates of the last ACTION_DOWN, or -1 before any touch and after Release; the click and
     * long-click listeners get no coordinates of their own and read these.
     */
    private float startX = -1, startY = -1;
    /**
     * Selection state: Normal means no selection, and any other mode makes the next click or long
     * click dismiss the selection.
     */
    private TextUtil.Mode mCurrentMode = TextUtil.Mode.Normal;
    private Path mSelectTextPath = new Path();
    /**
     * Bounds used by the Draw* and selectMove* paths; the overlay and handles use mStartSelectText
     * and mEndSelectText instead.
     */
    private ShowChar FirstSelectShowChar = null;
    private ShowChar LastSelectShowChar = null;
    /**
     * Per-line split of the FirstSelectShowChar..LastSelectShowChar range, refilled by
     * GetSelectData on every call.
     */
    private List<ShowLine> mSelectLines = new ArrayList<>();
    private Paint mBorderPointPaint = new Paint();
    /**
     * Default selection rule: the whole span must be 1 to 30 characters with no line break.
     */
    private String regOfSelection = "^[^\\n\\r]{1,30}$";
    /**
     * Finds the last run of up to 30 characters without a line break; its length is the most the
     * end can move from the start.
     */
    private String regForTailChange = "[^\\n\\r]{1,30}$";
    /**
     * Finds the first run of up to 30 characters without a line break; used to cap a start handle
     * drag.
     */
    private String regForHeadChange = "^[^\\n\\r]{1,30}";
    /**
     * Decorators from JavaScript; the entries of type "action" turn a tap into a textPress event,
     * and all of them go to line breaking and drawing.
     */
    private ArrayList<DecoratorMode> decorator = new ArrayList<>();
    private int selectionColor;//高亮字体背景色
    private int selectionPinColor;//高亮字体掀头颜色
    private SelectAndCursorView mSelectAndCursorView;//选中字体的背影色和光标
    /**
     * Both handles are created once, inside the SelectAndCursorView constructor, and added to that
     * overlay as children 0 and 1.
     */
    private TextViewCursor mEndCursor;
    private TextViewCursor mStartCursor;
    /**
     * Line limit; 0 leaves the text unlimited, since drawEveryLine checks it only when it is
     * positive.
     */
    private int numberOfLines = 0;
    /**
     * True after a showMenu event was sent and false again after hideMenu; postRNShowMenu sends
     * nothing while it is true.
     */
    private boolean isShowMask = false;
    private boolean isTryMove = false;
    private MagnifierView mMagnifierView;
    /**
     * Magnifier bitmaps are twice this size on each side, 100 giving 200 by 200, which matches the
     * 200 by 200 popup window.
     */
    private int floatViewWidth = 100;
    private int floatViewHeight = 100;
    private boolean isShowMagnifier = false;
    private TextView mTextView;
    private float magnifierX = 0;
    private float magnifierY = 0;
    private int[] location = new int[2];
    /**
     * Broken lines with per-character positions; null means the text must be broken again on the
     * next measure, and onDraw draws nothing until then.
     */
    public List<ShowLine> mLinseData = null;
    /**
     * Inclusive bounds of the selection shown by the overlay and reported to JavaScript; range
     * events send mEndSelectText.Index + 1 as the exclusive end.
     */
    private ShowChar mStartSelectText, mEndSelectText;
    private TextPaint mPaint = new TextPaint();
    private boolean ALREADY_SELECT_TEXT = false;
    /**
     * Gates the magnifier: cursorMove creates and shows MagnifierView only when this is true.
     */
    private boolean ANDROID_EDITION_O = false;
    private View.OnScrollChangeListener mOnScrollChangeListener;

    /**
     * The overlay, and through it both handles, is built here before any line data exists, and is
     * only added as a child once a selection starts.
     */
    public DHTextView(ReactContext context) {
        super(context);
        mContext = context;
        mSelectAndCursorView = new SelectAndCursorView(mContext);
        mTextView = new TextView(mContext);
        // The overlay lays its handles partly outside the character boxes, and at the left edge
        // even at negative x, so child drawing must not be clipped.
        setClipChildren(false);
        setOnClickListener(mClickListener);
        setOnLongClickListener(mLongClickListener);
        // Caches the API level check once so each drag step can read a boolean.
        banben();
    }

    /**
     * Sets ANDROID_EDITION_O when the device runs API 26 or newer.
     */
    private void banben() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ANDROID_EDITION_O = true;
        }
    }

    /**
     * Each child, in practice the selection overlay, is laid over the view from its origin rather
     * than stacked, so it shares this view's coordinate space with the character positions.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            childView.layout(0, 0, right, bottom);
        }
    }


    /**
     * Children are measured first; the super call then fixes this view's size from the specs, and
     * line breaking only runs when there is text, so empty text leaves mLinseData and pattern as
     * they were.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (TextUtils.isEmpty(getText())) return;
        initMeasure();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // First baseline is rowSpacing minus the font descent, e.g. rowSpacing 60 and descent 12
        // give 48; the reset must come before initDraw because drawEveryLine keeps adding to this
        // field.
        LineYPosition = rowSpacing - paint.getFontMetrics().descent;
        if (mLinseData == null) {
            return;
        }
        initDraw(canvas);
    }

    /**
     * View转出Bitmap
     */
    public Bitmap getViewBitMap(View view) {
        // Renders a view into a new RGB_565 bitmap of its current size, painting its background
        // first or plain white when it has none; a view not yet laid out has zero size, which
        // Bitmap.createBitmap rejects.
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmp);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.WHITE);
        }
        view.draw(c);
        return bmp;
    }

    /**
     * Runs for each ACTION_MOVE of a handle with a point in this view's coordinates; isLeft picks
     * the start handle, and the other selection bound stays fixed while the dragged one follows
     * the finger within the rule.
     */
    private void cursorMove(float x, float y, boolean isLeft) {
        if (ANDROID_EDITION_O && mMagnifierView == null) {
            mMagnifierView = new MagnifierView(mContext);
        }
        // Uses the TextHeight-based hit test; a miss or a newline returns early, so the selection
        // and magnifier keep their last state.
        isSelectingChar = DetectPressMoveShowChar(x, y);
        if (isSelectingChar == null) {
            return;
        }
        // showMagnifier must fill screenBitmap before show(), because show() invalidates the popup
        // and its onDraw crops that bitmap.
        if (ANDROID_EDITION_O) {
            showMagnifier(x,y);
            mMagnifierView.show(x, y);
        }
        if (isLeft) {
            // The start handle can't pass the end: a character after mEndSelectText is ignored, so
            // the selection never flips.
            if (isSelectingChar.Index > mEndSelectText.Index) return;
            // Span from the dragged character through the current end; e.g. dragging to Index 12
            // with the end at 20 tests the 9 characters 12..20.
            selectChars = subString(isSelectingChar.Index, mEndSelectText.Index + 1);
            // pattern is compiled from regOfSelection only in initMeasure, so cursorMove needs a
            // measure pass with non-empty text to have run first.
            if (pattern.matcher(selectChars).matches()) {
                judgeFCharORLChar(isSelectingChar, mEndSelectText);
            } else {
                Matcher matcher = Pattern.compile(regForHeadChange).matcher(selectChars);
                if (matcher.find()) {
                    // regForHeadChange matches from the head of the dragged span, so L =
                    // matcher.end() - matcher.start() is the allowed run length, and the new start
                    // is placed so the selection ends at mEndSelectText and is L chars long. For
                    // example, an end Index of 50 and a 30-char match give i = 50 - 30 + 1 = 21,
                    // which selects 21..50.
                    int i = mEndSelectText.Index - matcher.end() + matcher.start() + 1;
                    for (ShowLine line : mLinseData) {
                        if (line.startIndex <= i && i <= line.endIndex) {
                            mStartSelectText = line.CharsData.get(i - line.startIndex);
                            break;
                        }
                    }
                }
            }
        } else {
            // The end handle can't move before the start; such a drag step is ignored.
            if (isSelectingChar.Index < mStartSelectText.Index) return;
            selectChars = subString(mStartSelectText.Index, isSelectingChar.Index + 1);
            if (pattern.matcher(selectChars).matches()) {
                judgeFCharORLChar(mStartSelectText, isSelectingChar);
            } else {
                Matcher matcher = Pattern.compile(regForTailChange).matcher(selectChars);
                if (matcher.find()) {
                    // regForTailChange matches at the tail of the dragged span, and the end is
                    // placed L - 1 chars after mStartSelectText. For example, a start Index of 10
                    // and a 30-char match give i = 39, which selects 10..39.
                    int i = mStartSelectText.Index + matcher.end() - matcher.start() - 1;
                    for (ShowLine line : mLinseData) {
                        if (line.startIndex <= i && i <= line.endIndex) {
                            mEndSelectText = line.CharsData.get(i - line.startIndex);
                            break;
                        }
                    }
                }
            }
        }
        // moveCursor compares the bounds against those of the last overlay layout and relays the
        // handles out only when one of them changed.
        mSelectAndCursorView.moveCursor(x, y);
    }

    private void showMagnifier(float x,float y) {
        // A new 200 by 200 bitmap is made on each drag step, and the whole view is drawn into it.
        screenBitmap = Bitmap.createBitmap(
                floatViewWidth * 2, floatViewWidth * 2, Bitmap.Config.ARGB_8888);
        magnifierCanvas = new Canvas(screenBitmap);
        // Shifts the drawing so the touch point lands at (80, 80), the centre of the 160-pixel
        // magnifier circle; e.g. a touch at (300, 500) gives translate(-220, -420).
        magnifierCanvas.translate(-x + 80, -y + 80);
        magnifierCanvas.drawColor(Color.WHITE);
        draw(magnifierCanvas);
    }

    /**
     * Puts the smaller Index into mStartSelectText and the larger into mEndSelectText; returns
     * true when the arguments came in reverse order.
     */
    private boolean judgeFCharORLChar(ShowChar char1, ShowChar char2) {
        if (char1.Index > char2.Index) {
            mStartSelectText = char2;
            mEndSelectText = char1;
            return true;
        } else {
            mStartSelectText = char1;
            mEndSelectText = char2;
            return false;
        }
    }

    /**
     * Ends any selection: removes the overlay with both handles, returns to Normal mode and tells
     * JavaScript to hide its menu.
     */
    public void dissmissWindow() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        if (mCurrentMode != TextUtil.Mode.Normal) {
            mCurrentMode = TextUtil.Mode.Normal;
        }
        hideMenu();
    }

    /**
     * Nothing to close before a magnifier exists, which is before Android O or before the first
     * handle drag.
     */
    public void closeManigifier() {
        if (mMagnifierView == null) {
            return;
        }
        mMagnifierView.closeMaginifer();
    }

    @Override
    public void requestLayout() {
        // The posted runnable measures with EXACTLY the current size and lays out at the current
        // bounds, so onMeasure, and with it initMeasure and line breaking, runs even if no outer
        // layout pass follows.
        super.requestLayout();
        // 强制重新绘制自身
        post(measureAndLayout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_CANCEL are acted on here; every event still goes to super so
        // click and long-click detection keeps working.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stored before super.onTouchEvent runs, so the click and long-click listeners it
                // triggers see this down point.
                startX = event.getX();
                startY = event.getY();
                // Registers this view with MainActivity on every press.
                MainActivity.setLastView(DHTextView.this);
                break;
            // A cancelled gesture closes the JavaScript menu if it was shown, without touching the
            // selection itself.
            case MotionEvent.ACTION_CANCEL:
                if (isShowMask) {
                    if (mContext != null) {
                        mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                                getId(),
                                "hideMenu",
                                null);
                        isShowMask = false;
                    }
                }
        }
        return super.onTouchEvent(event);
    }

    private void initMeasure() {
        // Text and the selection rule are read again on every measure, so a rule set through
        // setRegOfSelection takes effect here.
        text = getText();
        pattern = Pattern.compile(regOfSelection);
        mViewWidth = getMeasuredWidth();
        // A width of 0 before the first real measure falls back to the screen width minus 80
        // pixels, so line breaking always gets a width.
        if (mViewWidth == 0) {
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            mViewWidth = outMetrics.widthPixels - 80;
        }
        // Lines are broken only while mLinseData is null. setText, setDecorator and
        // setNumberOfLines clear it and request a new layout, so the lines are broken again.
        if (mLinseData == null) {
            // BreakText gets the width, decorators, text, line limit and body paint; spacing and
            // text height are then read from the first line, so an empty result leaves the old
            // values in place.
            mLinseData = TextUtil.BreakText(getContext(), mViewWidth, decorator, text,
                    numberOfLines, paint);
            if (mLinseData != null && mLinseData.size() > 0) {
                rowSpacing = mLinseData.get(0).rowSpacing;
                TextHeight = mLinseData.get(0).TextHeight;
            }
        }
        mTextSelectPaint.setAntiAlias(true);
        mBorderPointPaint.setAntiAlias(true);
        // Listeners are set again on every measure, with the same objects the constructor set.
        setOnLongClickListener(mLongClickListener);
        setOnClickListener(mClickListener);
    }

    /**
     * Order matters: text first, then underlines and annotations painted over it.
     */
    private void initDraw(Canvas canvas) {
        drawEveryLine(canvas);
        drawUnderLine(canvas);
        drawAnnotation(canvas);
    }


    private void drawEveryLine(Canvas canvas) {
        // Each line is drawn at x 0 on the current baseline, which then moves down by that line's
        // own rowSpacing, so lines may have different heights.
        for (int i = 0; i < mLinseData.size(); i++) {
            if (numberOfLines > 0 && i > numberOfLines) return;
            canvas.drawText(mLinseData.get(i).getLineData(), 0, LineYPosition, paint);
            LineYPosition = LineYPosition + mLinseData.get(i).rowSpacing;
        }
    }

    private void drawUnderLine(Canvas canvas) {
        // Underlines are computed by TextUtil from the decorators, the text and the broken lines,
        // with the first line's rowSpacing.
        TextUtil.DrawUnderLine(getContext(), canvas, mViewWidth, decorator, getText(),
                selectionPinPaint, paint, mLinseData, rowSpacing);
    }

    private void drawAnnotation(Canvas canvas) {
        // Annotations get the same inputs as underlines plus TextHeight.
        TextUtil.DrawAnnotation(getContext(), canvas, mViewWidth, decorator, getText(),
                selectionPinPaint, paint, mLinseData, rowSpacing, TextHeight);
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // In Normal mode a tap starts a selection; in any other mode it dismisses the current
            // one.
            if (mCurrentMode == TextUtil.Mode.Normal) {
                // Hit test at the down point with the ruby slack of rubySpanMarginTop.
                isSelectingChar = DetectPressShowChar(startX, startY);//找到点中的文字
                if (isSelectingChar == null) {
                    // Second try 20 pixels below the down point, so a tap on ruby text above its
                    // line still reaches the base character.
                    isSelectingChar = DetectPressShowChar(startX, startY + 20);
                    //如果文字被Ruby摭住，允许有dy的偏移量
                }
                if (isSelectingChar != null) {
                    // getQuickSelectRange returns false only after it sent quickPress with a
                    // range; then the mode becomes PressSelectText, replacing the mode set inside,
                    // and the overlay shows that range.
                    if (!getQuickSelectRange(isSelectingChar)) {
                        mCurrentMode = TextUtil.Mode.PressSelectText;
                        if (getChildCount() > 0) {
                            removeAllViews();
                        }
                        addView(mSelectAndCursorView);
                    }
                }
            } else {
                dissmissWindow();
            }
        }
    };

    /**
     * 选中一定路径最终的文字坐标
     */
    private boolean getQuickSelectRange(ShowChar isSelectingChar) {
        // Returns true when the tap needs no overlay: it hit an "action" decorator, no sentence
        // span was found, or a bound had no character; returns false after sending quickPress.
        boolean isForce = false;
        for (int i = 0; i < decorator.size(); i++) {
            isForce = false;
            // Only decorators of type "action" are checked; the first whose from..to range, ends
            // included, holds the tapped Index sends textPress with that range and stops here.
            if (decorator.get(i).type.equals("action")) {
                int from = decorator.get(i).range.from;
                int to = decorator.get(i).range.to;
                if (from <= isSelectingChar.Index && isSelectingChar.Index <= to) {
                    if (mContext != null) {
                        WritableMap params = Arguments.createMap(),
                                range = Arguments.createMap();
                        String text = subString(from, to);
                        range.putInt("from", from);
                        range.putInt("to", to);
                        params.putMap("range", range);
                        params.putString("text", "");
                        mContext.getJSModule(RCTEventEmitter.class)
                                .receiveEvent(getId(),
                                        "textPress",
                                        params);
                        return true;
                    }
                    // With no context the action event can't be sent, so the loop stops and
                    // sentence selection below runs instead.
                    break;
                }
            }
        }
        if (!isForce) {
            // Sentence boundaries are any Unicode punctuation, newline or carriage return; spaces
            // are not boundaries.
            Pattern pattern = Pattern.compile("[" + "\\p{P}" + "\\n" + "\\r" + "]");
            //在所选位置向前查找第一个标点符号，返回到from位置
            int from = isSelectingChar.Index - 1;
            while (from >= 0 && !pattern.matcher(new StringBuilder(subString(from, from + 1))).matches()) {
                from--;
            }
            from++;
            //在所选位置向后查找第一个标点符号，返回到to位置
            int to = isSelectingChar.Index;
            // Scans forward from the tapped character to the next boundary; past the last
            // character subString returns "" and the scan goes on until to equals the text length.
            while (to < getText().toString().length() && !pattern.matcher(new StringBuilder(subString(to, to + 1))).matches()) {
                to++;
            }
            // If the scan ran off the end, to equals the length and this brings it to the last
            // index; if it stopped on punctuation, this drops the mark, unless the mark sits at
            // the last index.
            if (to != getText().toString().length() - 1) {
                to--;
            }
            int fromChar = from;
            int toChar = to;
            // 最终返回的所选内容为from到to的内容
            if (from < to) {
                // Example with text "Hi, cat. x" tapped at Index 5: from stops after the comma at
                // 3 and to stops on the period at 7, then 6, so resultStr is " cat".
                String resultStr = subString(from, to + 1);
                // Trimming runs only for spans over two characters; trailing punctuation is
                // removed from resultStr, and blank spans keep their bounds.
                if (to - from > 1) {
                    resultStr = resultStr.replaceAll("[\\p{P}\\r\\n]*$", "");
                    if (!Pattern.compile("^\\s*$").matcher(resultStr).matches()) {
                        Matcher headMatcher = Pattern.compile("^\\s*").matcher(resultStr);
                        if (headMatcher.find()) {
                            // Leading blanks move from forward; in the " cat" example from goes
                            // from 3 to 4.
                            from += headMatcher.end();
                        }
                        Matcher trimMatcher = Pattern.compile("\\s*$").matcher(resultStr);
                        if (trimMatcher.find()) {
                            // Trailing blanks pull to back by their count.
                            to -= trimMatcher.end() - trimMatcher.start();
                        }
                    }
                }
                // If trimming left nothing, the span collapses: at Index 0 it stays as it is,
                // otherwise to becomes from + 1.
                if (from >= to) {
                    if (from == 0) {
                        from = 0;
                    } else {
                        to = from + 1;
                    }

                }
                // Growth starts from the tapped character alone, kept within from..to (a tapped
                // punctuation mark or trimmed blank lies outside). fromChar and toChar are both
                // inclusive. If the whole sentence passes the selection rule, the else branch takes
                // the whole sentence instead.
                fromChar = Math.max(from, Math.min(isSelectingChar.Index, to));
                toChar = fromChar;
                // With the default rule a span of more than 30 characters fails here and is grown
                // around the tap; the " cat" example matches, so the else branch selects 4..6,
                // that is "cat".
                if (!this.pattern.matcher(resultStr).matches()) {
                    String selectionStarted = subString(from, fromChar + 1);
                    String selectionEnded = subString(fromChar, to + 1);
                    // Distances from the tapped character to each boundary decide which side may
                    // jump straight to its boundary.
                    int selectionStartMovement = fromChar - from;
                    int selectionEndMovement = to - fromChar;
                    int ifSelectionStarted = 0;
                    int ifSelectionEnded = 0;
                    // If the selection from the start char to the nearer sentence boundary passes
                    // the rule, that side jumps straight to the boundary and is marked done.
                    if (selectionStartMovement < selectionEndMovement && this.pattern.matcher(selectionStarted).matches()) { // 先向前扩散，然后后移，然后减少
                        fromChar = from;
                        ifSelectionStarted = 1;
                    } else if (selectionEndMovement < selectionStartMovement && this.pattern.matcher(selectionEnded).matches()) {
                        toChar = to;
                        ifSelectionEnded = 1;
                    }
                    // 先尽量向后扩展，再向前扩展，直到不再满足选区规则
                    boolean flag = true;
                    // Example: a 60-character sentence 0..59 tapped at Index 10: the start side
                    // (0..10, 11 chars) passes and jumps to 0, then the end grows while
                    // subString(0, toChar + 2) fits 30 chars, stopping at toChar 29, giving 0..29.
                    while (flag) {
                        flag = false;
                        // Ends when neither side can move inside from..to or both sides are marked
                        // done.
                        if (toChar + 1 <= to || fromChar - 1 >= from) {
                            // The end side is tried first on every pass; once it is done or at to,
                            // the start side moves.
                            if (ifSelectionEnded != 1 && toChar + 1 <= to) {
                                String checkEnd = subString(fromChar, toChar + 2);
                                if (this.pattern.matcher(checkEnd).matches()) {
                                    flag = true;
                                    toChar++;
                                } else if (ifSelectionStarted == 0) {
                                    flag = true;
                                    ifSelectionEnded = 1;
                                }
                            } else if (ifSelectionStarted != 1 && fromChar - 1 >= from) {
                                // Tries one more character before the current start, ends
                                // included.
                                String checkBegin = subString(fromChar - 1, toChar + 1);
                                if (this.pattern.matcher(checkBegin).matches()) {
                                    flag = true;
                                    fromChar--;
                                } else if (ifSelectionEnded == 0) {
                                    flag = true;
                                    ifSelectionStarted = 1;
                                }
                            }
                        }
                    }

                } else {
                    // The whole trimmed sentence fits the rule, so it is taken as is.
                    fromChar = from;
                    toChar = to;
                }
                // Turns the indexes into ShowChar objects: a line holds Index i at CharsData
                // position i - startIndex; the search stops at the line holding the end.
                for (ShowLine line : mLinseData) {
                    if (line.startIndex <= fromChar && fromChar <= line.endIndex) {
                        mStartSelectText = line.CharsData.get(fromChar - line.startIndex);
                    }
                    if (line.startIndex <= toChar && toChar <= line.endIndex) {
                        mEndSelectText = line.CharsData.get(toChar - line.startIndex);
                        break;
                    }
                }
                if (mContext != null) {
                    WritableMap params = Arguments.createMap(),
                            range = Arguments.createMap();
                    // If either index has no character in the line data, the tap ends here with no
                    // event and no overlay.
                    if (mEndSelectText == null || mStartSelectText == null) {
                        return true;
                    }
                    String text = subString(mStartSelectText.Index, mEndSelectText.Index + 1);
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    // Top of the start and bottom of the end, in screen pixels converted to dp for
                    // the JavaScript side.
                    int startY = TextUtil.px2dp(getContext(), mStartSelectText.TopLeftPosition.y + location[1]);
                    int endY = TextUtil.px2dp(getContext(), mEndSelectText.BottomRightPosition.y + location[1]);
                    range.putInt("from", mStartSelectText.Index);
                    // Sent as an exclusive end, one past the last selected character.
                    range.putInt("to", mEndSelectText.Index + 1);
                    params.putInt("startY", startY);
                    params.putInt("endY", endY);
                    params.putMap("range", range);
                    params.putString("text", "");
                    mContext.getJSModule(RCTEventEmitter.class)
                            .receiveEvent(getId(),
                                    "quickPress",
                                    params);
                    // Set here, but the click listener then replaces it with PressSelectText
                    // because this path returns false.
                    mCurrentMode = TextUtil.Mode.SelectMoveForward;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
        return isForce;
    }


    /**
     * Draws nothing unless both First and Last bounds are set; GetSelectData must run before the
     * line drawing, which reads mSelectLines.
     */
    private void DrawMoveSelectText(Canvas canvas) {
        if (FirstSelectShowChar != null && LastSelectShowChar != null) {
            GetSelectData();
            DrawSeletLines(canvas);
            DrawBorderPoint(canvas);
        }
    }

    private void DrawSeletLines(Canvas canvas) {
        DrawSeletLinesBg(canvas);
    }


    private void DrawSeletLinesBg(Canvas canvas) {
        // One rectangle per line, from the first character's top-left to the last character's
        // bottom-right; entries with no characters are skipped.
        for (ShowLine line : mSelectLines) {
            if (line.CharsData != null && line.CharsData.size() > 0) {
                ShowChar firstChar = line.CharsData.get(0);
                ShowChar lastChar = line.CharsData.get(line.CharsData.size() - 1);
                float padding = firstChar.charWidth;
                RectF rectF = new RectF(firstChar.TopLeftPosition.x, firstChar.TopLeftPosition.y,
                        lastChar.TopRightPosition.x, lastChar.BottomRightPosition.y);
                canvas.drawRect(rectF, mTextSelectPaint);
            }
        }
    }

    /**
     * Walks all lines and copies the characters from FirstSelectShowChar through
     * LastSelectShowChar, ends included, into one ShowLine per text line.
     */
    private void GetSelectData() {
        Boolean isFinded = false, isClear = false;
        // Lines before the first selected character are still added, with empty CharsData, and the
        // walk stops after the line holding the last one.
        mSelectLines.clear();
        for (ShowLine line : mLinseData) {
            ShowLine tempLine = new ShowLine();
            tempLine.CharsData = new ArrayList<>();
            for (ShowChar c : line.CharsData) {
                if (!isFinded) {
                    if (c.Index == FirstSelectShowChar.Index) {
                        isFinded = true;
                        tempLine.CharsData.add(c);
                        if (c.Index == LastSelectShowChar.Index) {
                            isClear = true;
                            break;
                        }
                    } else {
                        continue;
                    }
                } else {
                    if (c.Index != LastSelectShowChar.Index) {
                        tempLine.CharsData.add(c);
                    } else {
                        isClear = true;
                        if (!tempLine.CharsData.contains(c)) {
                            tempLine.CharsData.add(c);
                        }
                        break;
                    }
                }
            }
            mSelectLines.add(tempLine);
            if (isFinded && isClear) break;
        }

    }

    private void DrawPressSelectText(Canvas canvas) {
        // With no bounds yet, the character at the last down point becomes a one-character
        // selection.
        if (FirstSelectShowChar == null || LastSelectShowChar == null) {
            ShowChar showChar = DetectPressShowChar(startX, startY);
            if (showChar != null) {
                LastSelectShowChar = showChar;
                FirstSelectShowChar = showChar;
            }
        }
        // Fills one four-sided shape from the first character's left edge to the last character's
        // right edge, even when they sit on different lines.
        mSelectTextPath.reset();
        mSelectTextPath.moveTo(FirstSelectShowChar.TopLeftPosition.x, FirstSelectShowChar.TopLeftPosition.y);
        mSelectTextPath.lineTo(LastSelectShowChar.TopRightPosition.x, LastSelectShowChar.TopRightPosition.y);
        mSelectTextPath.lineTo(LastSelectShowChar.BottomRightPosition.x, LastSelectShowChar.BottomRightPosition.y);
        mSelectTextPath.lineTo(FirstSelectShowChar.BottomLeftPosition.x, FirstSelectShowChar.BottomLeftPosition.y);
        canvas.drawPath(mSelectTextPath, mTextSelectPaint);
        if (FirstSelectShowChar != null && LastSelectShowChar != null) {
            GetSelectData();
            DrawBorderPoint(canvas);
        }
    }

    /**
     * Handle dots and edge lines are drawn only when both bounds are set.
     */
    private void DrawBorderPoint(Canvas canvas) {
        if (FirstSelectShowChar != null && LastSelectShowChar != null) {
            DrawPoint(canvas);
        }
    }

    /**
     * Radius of the handle dots; also the spacing used by the handle hit areas and magnifier
     * offsets.
     */
    private float BorderPointradius = 10;

    private void DrawPoint(Canvas canvas) {
        // One dot sits just above the start's top-left and one just below the end's bottom-right,
        // each offset by one radius so it touches the character.
        canvas.drawCircle(FirstSelectShowChar.TopLeftPosition.x, FirstSelectShowChar.TopLeftPosition.y - BorderPointradius, BorderPointradius, mBorderPointPaint);
        canvas.drawCircle(LastSelectShowChar.BottomRightPosition.x, LastSelectShowChar.BottomRightPosition.y + BorderPointradius, BorderPointradius, mBorderPointPaint);
        // Vertical lines along the start's left edge and the end's right edge join the dots to the
        // selection.
        canvas.drawLine(FirstSelectShowChar.TopLeftPosition.x, FirstSelectShowChar.TopLeftPosition.y, FirstSelectShowChar.BottomLeftPosition.x, FirstSelectShowChar.BottomLeftPosition.y, mBorderPointPaint);
        canvas.drawLine(LastSelectShowChar.BottomRightPosition.x, LastSelectShowChar.BottomRightPosition.y, LastSelectShowChar.TopRightPosition.x, LastSelectShowChar.TopRightPosition.y, mBorderPointPaint);
    }

    /**
     * TextView是否点中文字，是否需要放大 Paint
     */
    public ShowChar DetectPressMoveShowChar(float touchX, float touchY) {
        //判断是否点中文字
        for (ShowLine line : mLinseData) {
            // Hit test used while dragging; the first character in line order whose slack box
            // holds the point wins.
            for (ShowChar pos : line.CharsData) {
                // The touch is below this character, so the rest of the line is skipped and the
                // next line is tried.
                if (touchY > pos.BottomLeftPosition.y) {//换行时，停止查找
                    break;
                }
                // Half a character width of slack on each side; with 20-pixel characters at 0..20
                // and 20..40, a touch at x 25 falls in the first box, -10..30, and that character
                // is returned.
                if (touchX >= (pos.BottomLeftPosition.x - pos.charWidth / 2) && touchX <= (pos.BottomRightPosition.x + pos.charWidth / 2)) {
                    // Half the text height of slack above and below the character.
                    if (touchY >= (pos.TopLeftPosition.y - TextHeight / 2) && touchY <= (pos.BottomLeftPosition.y + TextHeight / 2)) {
                        // A newline counts as no hit, so selections can't start or end on a line
                        // break.
                        if (pos.chardata == '\n') {
                            return null;
                        } else {
                            return pos;
                        }
                    }
                }
            }
        }
        return null;
    }


    public ShowChar DetectPressShowChar(float touchX, float touchY) {
        //判断是否点中文字
        for (ShowLine line : mLinseData) {
            for (ShowChar pos : line.CharsData) {
                if (touchY > pos.BottomLeftPosition.y) {//换行时，停止查找
                    break;
                }
                if (touchX >= (pos.BottomLeftPosition.x - pos.charWidth / 2) && touchX <= (pos.BottomRightPosition.x + pos.charWidth / 2)) {
                    // Same test as DetectPressMoveShowChar except the vertical slack is
                    // rubySpanMarginTop pixels.
                    if (touchY >= (pos.TopLeftPosition.y - rubySpanMarginTop) && touchY <= (pos.BottomLeftPosition.y + rubySpanMarginTop)) {

                        if (pos.chardata == '\n') {
                            return null;
                        } else {
                            return pos;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends hideMenu with no payload and clears isShowMask; nothing is sent without a context.
     */
    public void hideMenu() {
        if (mContext == null) {
            return;
        }
        mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "hideMenu",
                null);
        isShowMask = false;
    }

    public String subString(int start, int end) {
        // Returns "" for negative bounds, empty text, a start past the end of the text or an end
        // past it; e.g. for "abc", subString(1, 3) is "bc" and subString(1, 4) is "".
        if (start >= 0 && end >= 0 && getText().length() >= 1 && start <= getText().length()) {
            // Callers keep start no greater than end, which String.substring requires; the text
            // itself must have been set.
            if (end > getText().length()) {
                return "";
            } else {
                return getText().substring(start, end);
            }
        } else {
            return "";
        }

    }

    private void postRNShowMenu() {
        // Sends showMenu with the selection range, its screen frame and vertical bounds, at most
        // once until hideMenu clears isShowMask.
        if (!isShowMask) {
            WritableMap params = Arguments.createMap(),
                    range = Arguments.createMap(),
                    location = Arguments.createMap();

            // Range uses the inclusive start and exclusive end, like quickPress.
            int startSelect = mStartSelectText.Index;
            int endSelect = mEndSelectText.Index + 1;
            range.putInt("from", startSelect);
            range.putInt("to", endSelect);

            // The int[] field is named through this because the local WritableMap named location
            // hides it.
            this.getLocationOnScreen(this.location);
            // Frame y is made relative to the area below the status bar, taking its height from
            // the system dimension when it exists.
            int statusBarId = getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            int statusBalHeight;
            if (statusBarId > 0) {
                statusBalHeight = getResources().getDimensionPixelSize(statusBarId);
            } else {
                // 60 pixels is used when the status bar dimension can't be found.
                statusBalHeight = 60;
            }

            int startLeftTopX = mStartSelectText.TopLeftPosition.x,
                    startLeftTopY = mStartSelectText.TopLeftPosition.y,
                    startLeftBottomY = mStartSelectText.BottomLeftPosition.y,
                    endRightBottomX = mEndSelectText.BottomRightPosition.x,
                    endRightBottomY = mEndSelectText.BottomRightPosition.y;
            // 找全四点当中的最小的x和y，最大的x和y。
            int sX = Math.min(startLeftTopX, startLeftTopX),
                    sY = Math.min(startLeftTopY, startLeftTopY),
                    eX = Math.max(endRightBottomX, endRightBottomX),
                    eY = Math.max(endRightBottomY, endRightBottomY);

            float width = 0;
            // A selection whose end lies on a lower line than its start is reported as wide as the
            // whole view; on one line the width is end right minus start left, e.g. 140 - 40 = 100
            // pixels.
            if (endRightBottomY > startLeftBottomY) {
                width = mViewWidth;
            } else {
                width = eX - sX;
            }

            // Every frame value is converted from pixels to dp for the JavaScript side.
            double frameX = TextUtil.px2dp(getContext(),
                    sX + this.location[0]);
            double frameY = TextUtil.px2dp(getContext(),
                    sY - statusBalHeight + this.location[1]);
            float frameWidth = TextUtil.px2dp(getContext(),
                    width);
            float FrameHeight = TextUtil.px2dp(getContext(),
                    eY - sY);
            location.putDouble("x", frameX);
            location.putDouble("y", frameY);
            location.putDouble("width", frameWidth);
            location.putDouble("height", FrameHeight);
            params.putMap("range", range);
            params.putMap("frame", location);
            params.putString("text", "");
            int _startY = TextUtil.px2dp(getContext(), startLeftTopY + this.location[1]),
                    _endY = TextUtil.px2dp(getContext(), endRightBottomY + this.location[1]);
            params.putInt("startY", _startY);
            params.putInt("endY", _endY);
            // Without a context nothing is sent and isShowMask stays false, so a later call can
            // try again.
            if (mContext == null) {
                return;
            }
            mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                    getId(),
                    "showMenu",
                    params);
            isShowMask = true;
        }
    }

    /**
     * 选区后移
     */
    private void selectMoveForward(MotionEvent event) {
        // Keeps scrolling parents from taking over the drag while the start bound moves.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Only points in the CanMoveForward region, above and before the end character, are
        // handled.
        if (CanMoveForward(event.getX(), event.getY())) {
            ShowChar showChar = DetectPressMoveShowChar(event.getX(), event.getY());
            // A character before the end becomes the new start if the span to the end, the end
            // itself not included, fits the rule.
            if (showChar != null && showChar.Index < LastSelectShowChar.Index) {
                String resultStr = subString(showChar.Index, LastSelectShowChar.Index);
                if (pattern.matcher(resultStr).matches()) {
                    FirstSelectShowChar = showChar;
                    postInvalidate();
                } else {
                    StringBuilder buffer = new StringBuilder(subString(showChar.Index,
                            LastSelectShowChar.Index));
                    // The too-long span is reversed and matched with regForTailChange;
                    // matcher.end() then sets how far back from LastSelectShowChar the start is
                    // placed.
                    Matcher matcher = Pattern.compile(regForTailChange).matcher(buffer.reverse().toString());
                    if (matcher.find()) {
                        // Nothing changes when the start already lies at that offset.
                        if (FirstSelectShowChar.Index + (matcher.end() - 1) == LastSelectShowChar.Index) {
                            return;
                        }
                        for (ShowLine line : mLinseData) {
                            // The new start is taken from the line holding that index and is
                            // capped to the line's last character.
                            if (line.startIndex < LastSelectShowChar.Index - matcher.end() && LastSelectShowChar.Index - matcher.end() <= line.endIndex) {
                                int fCharIndex = LastSelectShowChar.Index - (matcher.end() - 1) - line.startIndex;
                                int i;
                                if (line.CharsData.size() > LastSelectShowChar.Index - (matcher.end() - 1) - line.startIndex) {
                                    i = fCharIndex;
                                } else {
                                    i = line.CharsData.size() - 1;
                                }
                                FirstSelectShowChar = line.CharsData.get(i);
                                postInvalidate();
                                break;
                            }
                        }
                    }
                }
            } else {
                // Dragging onto the end character itself makes a one-character selection.
                if (showChar != null && showChar.Index == LastSelectShowChar.Index) {
                    FirstSelectShowChar = LastSelectShowChar;
                    postInvalidate();
                }
            }
        }
    }

    /**
     * 选区前移
     */
    public void selectMoveBack(MotionEvent event) {
        // Mirror of selectMoveForward for the end bound: moves LastSelectShowChar towards the
        // dragged character within the rule.
        getParent().requestDisallowInterceptTouchEvent(true);
        ShowChar showChar = DetectPressMoveShowChar(event.getX(), event.getY());
        // A character after the start becomes the new end if the span from the start, the dragged
        // character not included, fits the rule.
        if (showChar != null && FirstSelectShowChar.Index < showChar.Index) {
            String resultStr = subString(FirstSelectShowChar.Index, showChar.Index);
            if (pattern.matcher(resultStr).matches()) {
                LastSelectShowChar = showChar;
                postInvalidate();
            } else {
                // Otherwise regForHeadChange caps the end at matcher.end() - 1 characters after
                // the start.
                Matcher matcher = Pattern.compile(regForHeadChange).matcher(subString(FirstSelectShowChar.Index, showChar.Index));
                if (matcher.find()) {
                    if (FirstSelectShowChar.Index + (matcher.end() - 1) == LastSelectShowChar.Index) {
                        return;
                    }
                    for (ShowLine line : mLinseData) {
                        // The new end is taken from the line holding that index and is capped to
                        // the line's last character.
                        if (line.endIndex > FirstSelectShowChar.Index + matcher.end() && FirstSelectShowChar.Index + (matcher.end() - 1) >= line.startIndex) {
                            int lCharIndex = FirstSelectShowChar.Index + (matcher.end() - 1) - line.startIndex;
                            int i;
                            if (line.CharsData.size() > FirstSelectShowChar.Index + (matcher.end() - 1) - line.startIndex) {
                                i = lCharIndex;
                            } else {
                                i = line.CharsData.size() - 1;
                            }
                            LastSelectShowChar = line.CharsData.get(i);
                            postInvalidate();
                            break;
                        }
                    }
                }
            }
        } else if (showChar != null && FirstSelectShowChar.Index == showChar.Index) {
            // Dragging onto the start character collapses the selection to it.
            LastSelectShowChar = FirstSelectShowChar;
            postInvalidate();
        }
    }

    /**
     * 判断手指是否在拿到选区后移点
     */
    private boolean CanMoveBack(float x, float y) {
        // Region reaching from just above the start character across to the right edge and down to
        // the bottom of the view, so it covers the start and everything after it.
        Path path = new Path();
        //包含当前行的右下和下一行的左上
        path.moveTo(FirstSelectShowChar.TopLeftPosition.x, FirstSelectShowChar.TopLeftPosition.y - TextHeight - BorderPointradius);
        path.lineTo(getWidth(), FirstSelectShowChar.TopLeftPosition.y);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight());
        path.lineTo(0, FirstSelectShowChar.BottomLeftPosition.y);
        path.lineTo(FirstSelectShowChar.BottomLeftPosition.x, FirstSelectShowChar.BottomLeftPosition.y - TextHeight - BorderPointradius);
        path.lineTo(FirstSelectShowChar.TopLeftPosition.x, FirstSelectShowChar.TopLeftPosition.y - TextHeight - BorderPointradius);
        Region region = computeRegion(path);
        return region.contains((int) x, (int) y);

    }

    /**
     * 判断手指是否在拿到选区前移点
     */
    private boolean CanMoveForward(float x, float y) {
        // Region reaching from just below the end character across to the right edge and up to the
        // top of the view, so it covers the end and everything before it; the extra 5 pixels widen
        // the reach below the end.
        Path path = new Path();
        path.moveTo(LastSelectShowChar.TopRightPosition.x, LastSelectShowChar.TopRightPosition.y + TextHeight + BorderPointradius + 5);
        path.lineTo(getWidth(), LastSelectShowChar.TopRightPosition.y);
        path.lineTo(getWidth(), 0);
        path.lineTo(0, 0);
        path.lineTo(0, LastSelectShowChar.BottomRightPosition.y);
        path.lineTo(LastSelectShowChar.BottomRightPosition.x, LastSelectShowChar.BottomRightPosition.y + TextHeight + BorderPointradius + 5);
        path.lineTo(LastSelectShowChar.TopRightPosition.x, LastSelectShowChar.TopRightPosition.y + TextHeight + BorderPointradius + 5);
        Region region = computeRegion(path);
        return region.contains((int) x, (int) y);
    }


    /**
     * Puts the down point back to the -1 value used before any touch.
     */
    private void Release() {
        startX = -1;
        startY = -1;
    }

    /**
     * Runs after requestLayout; it reads the size at run time, so a layout that already changed
     * the size is kept.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());

        }
    };

    /**
     * 下滑时判断是否触碰到选中文字下端的控制点
     */
    private Boolean CheckIfTrySelectMove(float x, float y) {
        // Decides which bound a touch grabs: near the start sets SelectMoveForward, near the end
        // sets SelectMoveBack; returns false with the mode unchanged otherwise.
        if (FirstSelectShowChar != null && LastSelectShowChar != null) {
            float padding = FirstSelectShowChar.charWidth;
            float charWidth = FirstSelectShowChar.charWidth;
            float startLeftX = FirstSelectShowChar.TopLeftPosition.x;
            float startRightX = FirstSelectShowChar.TopRightPosition.x;
            float startTopY = FirstSelectShowChar.TopLeftPosition.y - BorderPointradius;
            float startBottomY = FirstSelectShowChar.BottomLeftPosition.y - BorderPointradius;


            float endLeftX = LastSelectShowChar.BottomLeftPosition.x;
            float endRightX = LastSelectShowChar.BottomRightPosition.x;
            float endTopY = LastSelectShowChar.TopRightPosition.y;
            float endBottomY = LastSelectShowChar.BottomRightPosition.y + BorderPointradius;
            float charHeight = endBottomY - endTopY - BorderPointradius;

            // Index difference is divided as int before it becomes a float; e.g. 9 selected
            // characters give 9 / 2 = 4.
            float charCount = (LastSelectShowChar.Index - FirstSelectShowChar.Index + 1) / 2;
            charCount = Math.min(charCount, 3) * padding;
            // Reach inward is half the selection, at most 3 character widths and at least 10
            // pixels; with 4 and 20-pixel characters, min(4, 3) * 20 = 60.
            charCount = Math.max(charCount, 10);
            // Reach outward from each bound is 3 character widths.
            float sCount = 3 * charWidth;
            float eCount = (float) (charHeight * 1.5);

            // The start wins when the touch lies from 3 widths left of it to the inward reach
            // right of it, and within 1.5 character heights plus the dot radius of its bottom.
            if (x < startLeftX + charCount && x > startLeftX - sCount) {
                if (Math.abs(y - startBottomY) < (float) ((startBottomY - startTopY) * 1.5) + BorderPointradius) {
                    mCurrentMode = TextUtil.Mode.SelectMoveForward;
                    return true;
                }
            }
            // The end is checked only after the start, so where both areas overlap the start wins.
            if (x > endRightX - charCount && x < endRightX + sCount) {
                if (Math.abs(y - endBottomY) < (eCount + BorderPointradius)) {
                    mCurrentMode = TextUtil.Mode.SelectMoveBack;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 计算一个line严格的范围
     */
    private Region computeRegion(Path path) {
        // Region.setPath needs a clip region; the path's own bounds, cut to whole pixels, serve as
        // that clip.
        Region region = new Region();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region;
    }

    /**
     * Picks the selection drawing by mode; Normal mode draws nothing.
     */
    private void DrawSelectText(Canvas canvas) {
        if (mCurrentMode == TextUtil.Mode.PressSelectText) {
            DrawPressSelectText(canvas);
        } else if (mCurrentMode == TextUtil.Mode.SelectMoveForward) {
            DrawMoveSelectText(canvas);
        } else if (mCurrentMode == TextUtil.Mode.SelectMoveBack) {
            DrawMoveSelectText(canvas);
        }
    }


    public void setDecorator(ReadableArray decoratorArr) {
        // The decorators are replaced, the line data is dropped and a new layout and redraw are
        // requested.
        decorator.clear();
        TextUtil.modeTranform(decoratorArr, decorator);
        mLinseData = null;
        requestLayout();
        postInvalidate();
    }

    /**
     * Read by the overlay at draw time, so a new color shows on its next redraw.
     */
    public void setSelectionColor(int color) {
        selectionColor = color;
    }

    /**
     * Read by each handle in onDraw, so a new color shows on its next redraw.
     */
    public void selectionPinColor(int color) {
        selectionPinColor = color;
    }

    public int getSelectionColor() {
        return selectionColor;
    }

    public int getSelectionPinColor() {
        return selectionPinColor;
    }

    /**
     * regOfSelection is compiled only in initMeasure, so a new rule applies from the next measure
     * onward. regForTailChange and regForHeadChange are compiled at each use.
     */
    public void setRegOfSelection(String regString) {
        regOfSelection = regString;
    }

    public void setRegForTailChange(String regString) {
        regForTailChange = regString;
    }

    public void setRegForHeadChange(String regString) {
        regForHeadChange = regString;
    }

    public void setText(String text) {
        // Only the line data is dropped here; the current selection bounds and overlay are kept.
        this.text = text;
        mLinseData = null;
        requestLayout();
    }

    public String getText() {
        return this.text;
    }

    public void hideSelection() {
        dissmissWindow();
    }

    /**
     * 圆形放大镜
     */
    private Bitmap getMagnifierBitmap(Bitmap bitmap) {
        // Cuts a bitmap into a circle with a one-pixel outline; e.g. a 200 by 200 input gives a
        // 202 by 202 output with the circle at 101, radius 100 and the outline at radius 101.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The output is 2 pixels larger on each axis so the outline fits around the image, which
        // is drawn at (1, 1).
        int squareW = bitmap.getWidth() + 2;
        int squareH = bitmap.getHeight() + 2;
        Bitmap outBitmap = Bitmap.createBitmap(squareW, squareH, Bitmap.Config.ARGB_8888); // 创建背景
        Canvas canvas = new Canvas(outBitmap);
        // The filled circle is the mask; the next draw keeps image pixels only where it was
        // painted.
        canvas.drawCircle((bitmap.getWidth() + 2) / 2, (bitmap.getHeight() + 2) / 2, (bitmap.getHeight()) / 2, paint); //先画一个底盘
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); // 图像选择交集取上层图片显示
        canvas.drawBitmap(bitmap, 1, 1, paint);//把前面的bitmap画在底盘上
        paint.setXfermode(null);//结束图片合成模式
        paint.setStyle(Paint.Style.STROKE);//画笔为空心
        paint.setStrokeJoin(Paint.Join.ROUND);//设置笔刷转弯处的连接风格。(此处可不要)
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);//设置尾端空心圆弧
        canvas.drawCircle((bitmap.getWidth() + 2) / 2, (bitmap.getWidth() + 2) / 2, (bitmap.getHeight()) / 2 + 1, paint); //再画一个比底盘大一圈的空心圆，这样就生成了一个有边框的圆形放大镜
        return outBitmap;
    }

    /**
     * A new limit takes effect once the next measure breaks the lines again.
     */
    public void setNumberOfLines(int lines) {
        numberOfLines = lines;
        mLinseData = null;
        requestLayout();
    }

    /**
     * Teardrop handle on one bound of the selection; its own touch handling feeds cursorMove, and
     * the overlay places it below the bound's character.
     */
    private class TextViewCursor extends View {
        /**
         * With radius 20 and padding 15 the circle centre lies at (35, 50), inside the 70-pixel
         * box the overlay gives each handle.
         */
        public int mCircleRadius = 20;
        public int mWidth = mCircleRadius * 2;
        private int mHeight = mCircleRadius * 2;
        public int mPadding = 15;
        private int[] locationOfTextViewCursor = new int[2];
        private List<ShowLine> mLinesDataOfTextViewCursor = null;
        private int mTextHeight = 0;
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean isLeft;
        private Paint mCirclePaint;
        private float mTouchX;
        private float mTouchY;

        public TextViewCursor(boolean isLeft) {
            super(DHTextView.this.mContext);
            setWillNotDraw(false);
            this.isLeft = isLeft;
            mLinesDataOfTextViewCursor = mLinseData;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The color is read on each draw, so selectionPinColor changes apply on the next
            // redraw.
            mPaint.setColor(getSelectionPinColor());
            if (!isLeft) {
                // End handle: square in the circle's upper-left quarter, so the sharp corner at
                // local (15, 30) points up-left at the end character's bottom-right.
                canvas.drawRect(mPadding, mPadding * 2, mCircleRadius + mPadding, mCircleRadius + mPadding * 2, mPaint);
                canvas.drawCircle(mCircleRadius + mPadding, mCircleRadius + mPadding * 2, mCircleRadius, mPaint);
            } else {
                // Start handle: square in the upper-right quarter, so the sharp corner at local
                // (55, 30) points up-right at the start character's bottom-left.
                canvas.drawRect(mCircleRadius + mPadding, mPadding * 2, mCircleRadius * 2 + mPadding, mCircleRadius + mPadding * 2, mPaint);
                canvas.drawCircle(mCircleRadius + mPadding, mCircleRadius + mPadding * 2, mCircleRadius, mPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // Pressing a handle hides the JavaScript menu and stops parents from intercepting
                // the drag.
                case MotionEvent.ACTION_DOWN:
                    mTouchX = event.getX();
                    mTouchY = event.getY();
                    hideMenu();
                    DHTextView.this.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                // On release the parent may intercept again, the magnifier closes and the menu is
                // shown for the new range.
                case MotionEvent.ACTION_UP:
                    DHTextView.this.getParent().requestDisallowInterceptTouchEvent(false);
                    closeManigifier();
                    postRNShowMenu();
                    break;
                // Raw screen coordinates minus this text view's window location give a point in
                // its own space.
                case MotionEvent.ACTION_MOVE:
                    DHTextView.this.getLocationInWindow(locationOfTextViewCursor);
                    float mRawX = event.getRawX();
                    float mRawY = event.getRawY();
                    // The handle height is subtracted so the hit test looks at the text above the
                    // finger rather than under it.
                    cursorMove(mRawX - locationOfTextViewCursor[0],
                            mRawY - locationOfTextViewCursor[1] - mHeight, isLeft);
                    break;
            }
            // Returning true keeps the whole gesture on this handle, so MOVE and UP arrive here.
            return true;
        }

        /**
         * Left edge of the handle box for a raw x: the start handle sits 55 pixels further left,
         * e.g. 100 gives 45, the end handle 15, giving 85.
         */
        private int getCursorX(int mRawX) {
            if (isLeft) {
                return mRawX + locationOfTextViewCursor[0] - mCircleRadius - mCircleRadius - mPadding;
            } else {
                return mRawX + locationOfTextViewCursor[0] - mPadding;
            }
        }

        /**
         * Top of the handle box, 30 pixels above the given y.
         */
        private int getCursorY(int mRawY) {
            return mRawY + locationOfTextViewCursor[1] - mPadding * 2;
        }

        public void updateCursor(float mRawX, float mRawY) {
            ShowChar currentSelectChar = DetectPressMoveShowChar(mRawX, mRawY);
            if (currentSelectChar == null) return;
        }

        public ShowChar DetectPressMoveShowChar(float touchX, float touchY) {
            //判断是否点中文字
            for (ShowLine line : mLinesDataOfTextViewCursor) {
                // Unlike the outer hit test, the line scan stops only when the touch is more than
                // 20 pixels below the character.
                for (ShowChar pos : line.CharsData) {
                    if (touchY > pos.BottomLeftPosition.y + 20) {//换行时，停止查找
                        break;
                    }
                    // Text height is measured once from the first character examined and reused as
                    // slack afterwards.
                    if (mTextHeight == 0) {
                        mTextHeight = pos.BottomLeftPosition.y - pos.TopLeftPosition.y;
                    }
                    if (judgeTouchChar(touchX, touchY, pos)) {
                        return pos;
                    }
                }
            }
            return null;
        }

        private boolean judgeTouchChar(float touchX, float touchY, ShowChar pos) {
            getLocationInWindow(locationOfTextViewCursor);
            // Horizontal test uses the exact character edges, with no slack; vertical slack is
            // half the measured text height, and a newline never counts.
            if (touchX >= pos.BottomLeftPosition.x
                    && touchX <= pos.BottomRightPosition.x) {
                if (touchY >= pos.TopLeftPosition.y - mTextHeight / 2
                        && touchY <= pos.BottomLeftPosition.y + mTextHeight / 2) {
                    if (pos.chardata == '\n') {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    /**
     * Overlay that paints the selection background behind the text and lays out the two handles,
     * child 0 at the start bound and child 1 at the end bound.
     */
    private class SelectAndCursorView extends LinearLayout {

        /**
         * Filled with this overlay's screen location on each layout.
         */
        private int[] locationOfSelectAndCursorView = new int[2];
        private int childCount;
        private Paint mPaint;
        private int padding, width, circleRadius, highOfText;
        /**
         * Bounds at the last layout; moveCursor compares them with the current ones to decide
         * whether to lay out again.
         */
        private ShowChar mFirstChar, mLastChar;

        private MagnifierView mMagnifierView;
        /**
         * Same forced measure and layout as DHTextView uses, applied to this overlay so handle
         * positions follow at once.
         */
        private final Runnable measureAndLayout = new Runnable() {
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        };

        public SelectAndCursorView(Context context) {
            super(context);
            setWillNotDraw(false);
            setClipChildren(false);
            mPaint = new Paint();
            mPaint.setAlpha(50);
            // Handles are kept in DHTextView fields and made only when those are null, so the
            // start and end handle are each built once.
            if (mStartCursor == null) {
                mStartCursor = new TextViewCursor(true);
            }
            if (mEndCursor == null) {
                mEndCursor = new TextViewCursor(false);
            }
            if (mMagnifierView == null) {
                mMagnifierView = new MagnifierView(context);
            }
            // Handle size and padding are copied here so the layout math matches how the handles
            // draw themselves.
            padding = mStartCursor.mPadding;
            width = mStartCursor.mWidth;
            circleRadius = mStartCursor.mCircleRadius;
            // Adding order fixes the children: index 0 is the start handle, index 1 the end
            // handle.
            addView(mStartCursor);
            addView(mEndCursor);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Snapshots the bounds before placing the handles, so the layout and the next
            // moveCursor test use the same pair.
            mFirstChar = mStartSelectText;
            mLastChar = mEndSelectText;
            initSelectAndCursorViewOnLayout(changed, left, top, right, bottom);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            showSelectTextBackground(canvas);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return super.dispatchTouchEvent(ev);
        }

        public void showSelectTextBackground(Canvas canvas) {
            // Nothing is drawn until both bounds exist.
            if (mStartSelectText == null || mEndSelectText == null) return;
            mPaint.setColor(getSelectionColor());
            int firstY = mStartSelectText.BottomLeftPosition.y,
                    LastY = mEndSelectText.BottomLeftPosition.y;
            highOfText = mStartSelectText.BottomLeftPosition.y - mStartSelectText.TopLeftPosition.y;
            // On one line a single rectangle spans from the start's left edge to the end's right
            // edge.
            if (firstY == LastY) {
                canvas.drawRect(mStartSelectText.BottomLeftPosition.x,
                        mStartSelectText.TopLeftPosition.y,
                        mEndSelectText.BottomRightPosition.x,
                        mEndSelectText.BottomRightPosition.y, mPaint);
            } else {
                // Across lines: the first row runs from the start to the right edge, middle rows
                // span the full width, and the last row runs from 0 to the end.
                int fYTemp = firstY, index = 0;
                while (fYTemp < LastY) {
                    if (index == 0) {
                        canvas.drawRect(mStartSelectText.BottomLeftPosition.x,
                                mStartSelectText.TopLeftPosition.y,
                                DHTextView.this.getMeasuredWidth(),
                                mStartSelectText.BottomRightPosition.y, mPaint);
                    } else {
                        canvas.drawRect(0,
                                fYTemp - highOfText,
                                DHTextView.this.getMeasuredWidth(),
                                fYTemp, mPaint);
                    }
                    // Rows step by rowSpacing; e.g. firstY 100, LastY 220 and spacing 60 draw the
                    // first row at 100 and a full row ending at 160, then stop at 220 where the
                    // last row is drawn.
                    fYTemp = (int) (fYTemp + rowSpacing);
                    ++index;
                }
                canvas.drawRect(0, LastY - highOfText,
                        mEndSelectText.BottomRightPosition.x, LastY, mPaint);
            }
        }

        private void initSelectAndCursorViewOnLayout(boolean changed, int left, int top, int right, int bottom) {
            if (mFirstChar == null || mLastChar == null) {
                return;
            }
            // Stores this overlay's screen location.
            getLocationOnScreen(locationOfSelectAndCursorView);
            childCount = getChildCount();
            if (childCount == 0) {
                return;
            }
            // Start box spans from 55 pixels left of the start character to 15 pixels right of it,
            // from 30 pixels above its bottom to 85 pixels below, so the handle corner lands on
            // the character's bottom-left.
            View startCursor = getChildAt(0);
            int startLeft = mFirstChar.BottomLeftPosition.x - circleRadius * 2 - padding;
            int startRight = mFirstChar.BottomLeftPosition.x + padding;
            int startTop = mFirstChar.BottomLeftPosition.y - padding * 2;
            int startBottom = mFirstChar.BottomLeftPosition.y + circleRadius * 2 + padding * 3;
            // End box spans from 15 pixels left of the end character's right edge to 55 pixels
            // right, so the handle corner lands on its bottom-right.
            int endLeft = mLastChar.BottomRightPosition.x - padding;
            int endRight = mLastChar.BottomRightPosition.x + circleRadius * 2 + padding;
            int endTop = mLastChar.BottomLeftPosition.y - padding * 2;
            int endBottom = mLastChar.BottomLeftPosition.y + 2 * circleRadius + 3 * padding;
            // 处理光标重合的问题
            if (startLeft < 0 && endLeft - startRight > 50) {
                // When the start box begins left of the view and the end box is more than 50
                // pixels away, the start box is widened by 50 pixels to the right.
                startRight = startRight + 50;
                startCursor.layout(startLeft, startTop, startRight, startBottom);
            } else {
                startCursor.layout(startLeft, startTop, startRight, startBottom);
            }
            // The end handle is always placed at its computed box.
            View endCursor = getChildAt(1);
            endCursor.layout(endLeft, endTop, endRight, endBottom);
        }

        public void moveCursor(float x, float y) {
            // Compares object references, so picking the same characters again causes no layout or
            // redraw.
            if (mFirstChar != mStartSelectText || mLastChar != mEndSelectText) {
                requestLayout();
                invalidate();
            }

        }

        /**
         * Every layout request also posts the forced measure and layout for this overlay.
         */
        @Override
        public void requestLayout() {
            super.requestLayout();
            post(measureAndLayout);
        }
    }

    /**
     * Long press in Normal mode selects the single character under the down point and shows the
     * menu at once; in any other mode it dismisses the selection.
     */
    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mCurrentMode == TextUtil.Mode.Normal) {
                // Uses the ruby-slack hit test at the down point recorded by onTouchEvent.
                isSelectingChar = DetectPressShowChar(startX, startY);
                if (isSelectingChar == null) {
                    // A long press off the text is consumed without starting a selection.
                    return true;
                } else {
                    // Tells JavaScript the long press hit text before the selection is set up.
                    mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                            getId(),
                            "onLongPressGrant", null);
                }
                isTryMove = true;
                magnifierX = isSelectingChar.TopLeftPosition.x - isSelectingChar.charWidth;
                magnifierY = (isSelectingChar.TopLeftPosition.y - TextHeight) - BorderPointradius * 3;
                // The selection starts and ends on the pressed character.
                mStartSelectText = isSelectingChar;
                mEndSelectText = mStartSelectText;
                if (getChildCount() > 0) {
                    removeAllViews();
                }
                // The overlay replaces any child, so at most one overlay is attached.
                addView(mSelectAndCursorView);
                // The bounds must be set before this call, since the menu frame and range are read
                // from them.
                postRNShowMenu();
                mCurrentMode = TextUtil.Mode.PressSelectText;
            } else {
                dissmissWindow();
            }
            // Returning true consumes the long press, so Android does not also run the click
            // listener for this gesture.
            return true;
        }
    };

    /**
     * Popup magnifier: its window sits above or below the finger, and its drawing is a circular
     * crop of the latest screenBitmap.
     */
    private class MagnifierView extends View {

        /**
         * Circle radius in pixels; showMagnifier puts the touch point at (RADIUS, RADIUS) of the
         * snapshot.
         */
        private static final int RADIUS = 80;

        private static final int FACTOR = 2;

        private final Path mPath;

        private final Matrix matrix;

        private final Bitmap bitmap;

        private PopupWindow mPopupWindow;

        private int mCurrentX;

        private int mCurrentY;

        private int magnifierX;

        private int magnifierY;

        private int[] locationOfMagnifier = new int[2];

        private Canvas magnifierCanvas;

        /**
         * The popup window is 200 by 200 pixels and hosts this view.
         */
        public MagnifierView(Context context) {
            super(context);
            mPath = new Path();
            mPath.addCircle(RADIUS, RADIUS, RADIUS, Path.Direction.CW);
            matrix = new Matrix();
            matrix.setScale(FACTOR, FACTOR);
            bitmap = Bitmap.createBitmap(
                    floatViewWidth * 2, floatViewWidth * 2, Bitmap.Config.ARGB_8888);
            mPopupWindow = new PopupWindow(this, 200, 200);
        }

        /**
         * Places the popup at the finger's x in window coordinates and redraws it with the latest
         * snapshot.
         */
        public void show(float x, float y) {
            mCurrentX = (int) x;
            mCurrentY = (int) y;
            // Window location of the text view turns the view-local point into window coordinates.
            DHTextView.this.getLocationInWindow(locationOfMagnifier);
            int mCursorY = (int) (y + locationOfMagnifier[1]);
            // 靠近顶部时显示在手指下方，否则显示在上方
            if (mCursorY < 300) {
                // Example: a window y of 100 places the popup at 300, below the finger; a y of 500
                // places it at 200, above.
                mCursorY = mCursorY + 200;
            } else {
                mCursorY = mCursorY - 300;
            }
            // An open popup is moved with update, and the -1 sizes keep its size; otherwise it is
            // opened with no gravity, so the position is taken as given.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.update(mCurrentX + locationOfMagnifier[0], mCursorY, -1, -1);
            } else {
                mPopupWindow.showAtLocation(this, 0, mCurrentX + locationOfMagnifier[0], mCursorY);
            }
            // Forces onDraw so the popup shows the snapshot made for this drag step.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Reads the outer screenBitmap, so the snapshot must exist before this view draws.
            Bitmap bitmap = getMagnifierBitmap(screenBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        /**
         * 关闭放大镜
         */
        public void closeMaginifer() {
            // Dismissing only when showing lets callers close the magnifier at any time.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }

        /**
         * 圆形放大镜
         */
        private Bitmap getMagnifierBitmap(Bitmap bitmap) {
            // Same circular crop as DHTextView.getMagnifierBitmap: filled circle as mask, image
            // kept inside it, then a one-pixel wider outline drawn around it.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            int squareW = bitmap.getWidth() + 2;
            int squareH = bitmap.getHeight() + 2;
            // With the 200 by 200 snapshot this gives a 202 by 202 result drawn at the popup's
            // origin.
            Bitmap outBitmap = Bitmap.createBitmap(squareW, squareH, Bitmap.Config.ARGB_8888); // 创建背景
            Canvas canvas = new Canvas(outBitmap);
            canvas.drawCircle((bitmap.getWidth() + 2) / 2, (bitmap.getHeight() + 2) / 2, (bitmap.getHeight()) / 2, paint); //先画一个底盘
            // SRC_IN keeps the image only where the mask circle was painted, leaving the corners
            // transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); // 图像选择交集取上层图片显示
            canvas.drawBitmap(bitmap, 1, 1, paint);//把前面的bitmap画在底盘上
            paint.setXfermode(null);//结束图片合成模式
            paint.setStyle(Paint.Style.STROKE);//画笔为空心
            paint.setStrokeJoin(Paint.Join.ROUND);//设置笔刷转弯处的连接风格。(此处可不要)
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setStrokeCap(Paint.Cap.ROUND);//设置尾端空心圆弧
            // 再画一个比底盘大一圈的空心圆，这样就生成了一个有边框的圆形放大镜
            canvas.drawCircle((bitmap.getWidth() + 2) / 2, (bitmap.getWidth() + 2) / 2, (bitmap.getHeight()) / 2 + 1, paint);
            return outBitmap;
        }
    }

}
