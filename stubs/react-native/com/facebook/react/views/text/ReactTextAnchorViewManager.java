// Stand-in for React Native's ReactTextAnchorViewManager: the base of text view managers.
package com.facebook.react.views.text;

import android.view.View;

import com.facebook.react.uimanager.ViewManager;

public abstract class ReactTextAnchorViewManager<T extends View, C extends ReactBaseTextShadowNode>
        extends ViewManager<T, C> {
}
