// Stand-in for Yoga's YogaNode: the layout node handed to a measure function.
package com.facebook.yoga;

public abstract class YogaNode {
}
