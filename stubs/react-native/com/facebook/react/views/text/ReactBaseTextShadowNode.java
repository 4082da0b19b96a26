// Stand-in for React Native's ReactBaseTextShadowNode: the shadow node of a text view.
package com.facebook.react.views.text;

import com.facebook.react.uimanager.LayoutShadowNode;

public abstract class ReactBaseTextShadowNode extends LayoutShadowNode {
    public abstract void setNumberOfLines(int numberOfLines);
}
