// Stand-in for React Native's LayoutShadowNode: the layout side of a view. Where a measure function is
// set, calculateLayout asks it for the size, as Yoga does for a leaf node.
package com.facebook.react.uimanager;

import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;

public class LayoutShadowNode {
    private ThemedReactContext mThemedContext;
    private YogaMeasureFunction mMeasureFunction;
    private float mLayoutWidth;
    private float mLayoutHeight;

    public final ThemedReactContext getThemedContext() {
        return mThemedContext;
    }

    public void setThemedContext(ThemedReactContext themedContext) {
        mThemedContext = themedContext;
    }

    public boolean isVirtual() {
        return false;
    }

    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        mMeasureFunction = measureFunction;
    }

    /** Lays the node out at an exact width; with a measure function its height is the measured one. */
    public void calculateLayout(float width, float height) {
        mLayoutWidth = width;
        mLayoutHeight = height;
        if (mMeasureFunction != null) {
            long output = mMeasureFunction.measure(null, width, YogaMeasureMode.EXACTLY, height, YogaMeasureMode.UNDEFINED);
            mLayoutHeight = YogaMeasureOutput.getHeight(output);
        }
    }

    public final float getLayoutWidth() {
        return mLayoutWidth;
    }

    public final float getLayoutHeight() {
        return mLayoutHeight;
    }
}
