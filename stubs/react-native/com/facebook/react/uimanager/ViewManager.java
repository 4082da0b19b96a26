// Stand-in for React Native's ViewManager: makes a native view for a JavaScript component and takes its
// props (through the setters), commands and events. Only the members the app calls or overrides.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

public abstract class ViewManager<T extends View, C extends LayoutShadowNode> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Makes the view and gives it a tag of its own, as the UI manager does. */
    public T createView(ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(View.generateViewId());
        return view;
    }

    public abstract C createShadowNodeInstance();

    public abstract Class<? extends C> getShadowNodeClass();

    public abstract void updateExtraData(T root, Object extraData);

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
