/*
 * Measures DHTextView for Yoga layout. Props for text, decorators, horizontal padding and line
 * count are stored here, and each of those setters clears the cached line list. The measure
 * function rebuilds the list with TextUtil.BreakText only when it has been cleared, then derives
 * the height from the number of lines. Width comes from the screen, not from the width Yoga
 * offers.
 */
package com.syralia.rubyText;

import android.graphics.Paint;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.text.ReactBaseTextShadowNode;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;
import com.syralia.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class DHTextViewShadowNode extends ReactBaseTextShadowNode {
    private String text;

    private float rowSpacing;

    private ArrayList<DecoratorMode> decorator = new ArrayList<DecoratorMode>();

    private double paddingHorizontal;
    private int mNumberOfLines = 0;
    /**
     * Static, so one TextPaint is shared by every node of this class.
     */
    private static final Paint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Yoga's offered width and modes are ignored. The text width is the screen width minus twice
     * paddingHorizontal in px; for example, a 1080 px screen with 16 dp padding at density 3
     * leaves 984 px. The height is 20 plus one rowSpacing per line, or 0 when no lines were built.
     */
    private final YogaMeasureFunction mTextMeasureFunction = new YogaMeasureFunction(){
        @Override
        public long measure(YogaNode yogaNode, float width, YogaMeasureMode opWidth, float height, YogaMeasureMode opHeight){
            WindowManager window = getThemedContext().getCurrentActivity().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            window.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            float TextWidth = screenWidth - TextUtil.dip2px(getThemedContext(),(float)(paddingHorizontal * 2));
            initData(TextWidth,decorator);
            float contentHeight = 0;
            if(mLinseData != null){
                rowSpacing = mLinseData.get(0).rowSpacing;
                contentHeight = 20 + rowSpacing * mLinseData.size();
            }
            return YogaMeasureOutput.make(getLayoutWidth(),contentHeight);
        }
    };
    public DHTextViewShadowNode() {
        initMeasureFunction();
    }
    @ReactProp(name = "numberOfLines")
    @Override
    public void setNumberOfLines(int numberOfLines) {
        mNumberOfLines = numberOfLines;
        mLinseData = null;
    }
    /**
     * Cached line breaks; null marks them stale and forces a rebreak on the next measure.
     */
    List<ShowLine> mLinseData = null;
    private void initMeasureFunction(){
        // Virtual nodes get no measure function.
        if(!isVirtual()){
            setMeasureFunction(mTextMeasureFunction);
        }
    }
    private void initData(float fullContentWidth, ArrayList<DecoratorMode> decorator){
        // Lines are built on the first measure after the text, decorator, padding or numberOfLines
        // changes; each of those setters drops the old lines.
        if(mLinseData == null){
            mLinseData = TextUtil.BreakText(getThemedContext(),fullContentWidth,decorator,text,mNumberOfLines,paint);
        }
    }
    @ReactProp(name = "text")
    public void setContenText(String text){
        this.text = text;
        mLinseData = null;
    }
    @ReactProp(name = "decorator")
    public void setDecorator(ReadableArray decorator) {
        // Cleared first, so a new decorator array replaces the old entries instead of adding to
        // them.
        this.decorator.clear();
        TextUtil.modeTranform(decorator,this.decorator);
        mLinseData = null;
    }

    @ReactProp(name = "paddingHorizontal")
    public void setPaddingHorizontal(double paddingHorizontal) {
        this.paddingHorizontal = paddingHorizontal;
        mLinseData = null;
    }
}
