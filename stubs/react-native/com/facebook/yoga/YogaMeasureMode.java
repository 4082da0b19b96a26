// Stand-in for Yoga's YogaMeasureMode: how a measured dimension is bounded.
package com.facebook.yoga;

public enum YogaMeasureMode {
    UNDEFINED,
    EXACTLY
}
