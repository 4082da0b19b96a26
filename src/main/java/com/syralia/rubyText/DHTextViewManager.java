/*
 * Registers the DHTextView native component with React Native. It creates the view and its shadow
 * node, passes JS props straight to view setters, maps two JS command names to the integer ids
 * that receiveCommand dispatches on, and declares the direct events the view can send. Both
 * shadow-node methods name DHTextViewShadowNode, so React Native builds and measures that class
 * for every DHTextView.
 */
package com.syralia.rubyText;

import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.common.internal.ImmutableMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.text.ReactTextAnchorViewManager;

import java.util.HashMap;
import java.util.Map;

/**
 * DHTextView Manager
 */
public class DHTextViewManager extends ReactTextAnchorViewManager<DHTextView, DHTextViewShadowNode> {
    /**
     * Must match the component name JS asks for; getName returns it.
     */
    protected static final String REACT_CLASS = "DHTextView";
    /**
     * These ids are shared by getCommandsMap and receiveCommand, and the two must agree: JS sends
     * the command name, and the view receives the number.
     */
    private static final int HIDE_SELECTION = 1;
    private static final int SHARE_PIC = 2;

    @Override
    public Class<? extends DHTextViewShadowNode> getShadowNodeClass() {
        return DHTextViewShadowNode.class;
    }

    @Override
    public DHTextViewShadowNode createShadowNodeInstance() {
        return new DHTextViewShadowNode();
    }

    @Override
    protected DHTextView createViewInstance(ThemedReactContext reactContext) {

       Log.d("Dubug_DuoHee","DHTextViewManager.createViewInstance");
        return new DHTextView(reactContext);
    }


    /**
     * The map is copied into an immutable one, so the command table can't change after React
     * Native reads it.
     */
    @Nullable
    @Override
    public Map<String,Integer> getCommandsMap() {
        Map<String,Integer> map = new HashMap<>();
        map.put("hideSelection",HIDE_SELECTION);
        map.put("sharePic",SHARE_PIC);
        return ImmutableMap.copyOf(map);
    }
    /**
     * SHARE_PIC does nothing here: the picture to share comes from DHTextViewModule.getSnap, which
     * returns its file to JS. Any other id throws IllegalArgumentException.
     */
    @Override
    public void receiveCommand(DHTextView root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case HIDE_SELECTION:
                hideSelection(root);
                break;
            case SHARE_PIC:
                break;

            default:
                throw new IllegalArgumentException(String.format("Unsupported commandId: %d", commandId));
        }
    }

    @Override
    public void updateExtraData(DHTextView root, Object extraData) {
    }

    /**
     * Each key is the event name the view emits, and each value names the JS prop that receives
     * it, so emitting "textPress" calls onTextPress. "onLongPressGrant" uses the same string for
     * both.
     */
    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        Map map = MapBuilder.of();
        map.put("showMenu", MapBuilder.of("registrationName", "onShowMenu"));
        map.put("hideMenu",MapBuilder.of("registrationName","onHideMenu"));
        map.put("textPress",MapBuilder.of("registrationName","onTextPress"));
        map.put("onLongPressGrant",MapBuilder.of("registrationName","onLongPressGrant"));
        map.put("quickPress",MapBuilder.of("registrationName","onQuickPress"));
        return map;

    }
    @ReactProp(name = "text")
    public void setText(DHTextView view, String text) {
        view.setText(text);
    }
    @ReactProp(name = "numberOfLines")
    public void setNumberOfLines(DHTextView view, int numberOfLines) {
        view.setNumberOfLines(numberOfLines);
    }
    @ReactProp(name = "decorator")
    public void setDecorator(DHTextView view, ReadableArray decorator) {
        view.setDecorator(decorator);
    }
    /**
     * React Native converts the JS color to an ARGB int, and the boxed Integer lets a removed prop
     * arrive as null.
     */
    @ReactProp(name = "selectionColor",customType = "Color")
    public void setSelectionColor(DHTextView view, Integer selectionColor) {
        view.setSelectionColor(selectionColor);
    }
    @ReactProp(name = "selectionPinColor",customType = "Color")
    public void setSelectionPinColor(DHTextView view, Integer selectionPinColor) {
        // Forwards to the view's selectionPinColor method, which has no set prefix.
        view.selectionPinColor(selectionPinColor);
    }
    /**
     * The three reg props are handed to the view as raw strings, with no parsing here.
     */
    @ReactProp(name = "regOfSelection")
    public void setRegOfSelection(DHTextView view, String regOfSelection) {
        view.setRegOfSelection(regOfSelection);
    }
    @ReactProp(name = "regForTailChange")
    public void setRegForTailChange(DHTextView view, String regForTailChange) {
        view.setRegForTailChange(regForTailChange);
    }
    @ReactProp(name = "regForHeadChange")
    public void setRegForHeadChange(DHTextView view, String regForHeadChange) {
        view.setRegForHeadChange(regForHeadChange);
    }

    /**
     * Backs the hideSelection command by clearing the selection on the given view.
     */
    private void hideSelection(DHTextView root) {
        root.hideSelection();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
