// Stand-in for Yoga's YogaMeasureFunction: measures a leaf node; the result packs width and height.
package com.facebook.yoga;

public interface YogaMeasureFunction {
    long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
