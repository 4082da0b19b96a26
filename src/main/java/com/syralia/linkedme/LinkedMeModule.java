/*
 * Bridges the LinkedMe deep-link SDK to React Native JavaScript under the module name below.
 * Deep-link results are kept in two static fields. initLinkedMeReceive stores the parameters from
 * an incoming intent, and setFaildCodeMessage stores a failure. getInfo hands whichever one is
 * pending to a JS callback once and then clears it. getPushMessage hands over MainActivity.appData
 * once in the same way. createDeepLinks turns a JS options map into LinkProperties through
 * initOptions and reports the short URL or error through its callback.
 */
package com.syralia.linkedme;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.syralia.MainActivity;
import com.syralia.utils.WritableUtils;
import com.microquation.linkedme.android.callback.LMLinkCreateListener;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.referral.LMError;
import com.microquation.linkedme.android.util.LinkProperties;

import java.util.HashMap;
import java.util.Map;

public class LinkedMeModule extends ReactContextBaseJavaModule {

    /**
     * JavaScript looks the module up by this name, which getName returns.
     */
    private static final String NAME = "RNLinkedMeDeepShare";
    protected final ReactApplicationContext context;

    // 成功获取信息
    public static WritableNativeMap linkedMeInfo;
    // linked Me 获取信息失败
    public static HashMap<String, String> linkedMeError;

    public LinkedMeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    /**
     * Copies the link parameters from the intent extras into a new map and publishes it as the
     * pending result, so only the latest intent is kept. A null intent leaves the stored state
     * untouched. Any exception while copying replaces the state with the error code "500".
     */
    public static synchronized void initLinkedMeReceive(Intent intent) {
        if (intent != null) {
            try {
                WritableNativeMap info = new WritableNativeMap();
                WritableUtils.addEntry(info, "channel", intent.getStringExtra("channel"));
                WritableUtils.addEntry(info, "feature", intent.getStringExtra("feature"));
                WritableUtils.addEntry(info, "stage", intent.getStringExtra("stage"));
                WritableUtils.addEntry(info, "tags", intent.getStringArrayListExtra("tags"));
                WritableUtils.addEntry(info, "control", intent.getSerializableExtra("control"));
                // The error is cleared before the info is set because getInfo checks the error
                // first, and a stale error would hide this success.
                linkedMeError = null;
                linkedMeInfo = info;
                Log.d("aaaa", info.toString());
            } catch (Exception e) {
                setFaildCodeMessage("500", "跳转失败");
            }

        }
    }

    /**
     * 启动app后,获取push的数据
     */
    @ReactMethod
    public void getPushMessage(
            @Nullable final Callback callback) {
        // The callback is not called at all when no data is pending. Clearing appData after
        // invoking means each value reaches JavaScript only once.
        if (MainActivity.appData != null) {
            WritableMap response = new WritableNativeMap();
            response.putString("appData", MainActivity.appData);
            callback.invoke(null, response);
            MainActivity.appData = null;
        }
    }

    /**
     * Storing an error also drops any pending info, so the setters never leave both fields set.
     */
    public static synchronized void setFaildCodeMessage(String code, String message) {
        HashMap<String, String> hm = new HashMap();
        hm.put("code", code);
        hm.put("message", message);
        linkedMeError = hm;
        linkedMeInfo = null;
    }

    /**
     * Not synchronized itself, so it relies on being called inside getInfo's lock.
     */
    public void cleanInfo() {
        linkedMeError = null;
        linkedMeInfo = null;
    }

    /**
     * 获取跳转界面的信息
     * 跳转失败 {code:'500',message:'跳转失败原因'}
     */

    @ReactMethod
    public void getInfo(
            @Nullable final Callback callback) {
        // The static fields are written on the main thread as intents arrive, so reading and
        // consuming them holds the same lock as those writers.
        synchronized (LinkedMeModule.class) {
            WritableMap wm = Arguments.createMap();
            WritableMap errorWm = Arguments.createMap();
            // The error wins over info and is passed as the first callback argument, in
            // error-first style. Success is passed as (null, map). With nothing pending the
            // callback gets (null, empty map) and the state is left unchanged.
            if (linkedMeError != null) {
                for (HashMap.Entry<String, String> entry : linkedMeError.entrySet()) {
                    WritableUtils.addEntry(errorWm, entry.getKey(), entry.getValue());
                }
                callback.invoke(errorWm);
                // Clearing after delivery makes each result one-shot, so a second getInfo call
                // gets the empty map.
                cleanInfo();
            } else if (linkedMeInfo != null) {
                for (HashMap.Entry<String, Object> entry : linkedMeInfo.toHashMap().entrySet()) {
                    WritableUtils.addEntry(wm, entry.getKey(), entry.getValue());
                    Log.d("aaaa", entry.getKey() + ":" + entry.getValue());
                }
                callback.invoke(null, wm);
                cleanInfo();
            } else {
                callback.invoke(null, wm);
            }
        }

    }


    // options 的配置信息
    public LinkProperties initOptions(@Nullable ReadableMap options) {
        // All five keys are read unconditionally. Each value in control is cast to String, so a
        // non-string control value fails with a ClassCastException.
        String channel = options.getString("channel");
        String feature = options.getString("feature");
        ReadableArray tags = options.getArray("tags");
        String stage = options.getString("stage");
        ReadableMap control = options.getMap("control");

        LinkProperties linkProperties = new LinkProperties();
        linkProperties.setChannel(channel);
        linkProperties.setFeature(feature);
        linkProperties.setStage(stage);
        // 循环遍历数组
        if (tags.size() > 0) {
            int tagsLength = tags.size();
            for (int i = 0; i < tagsLength; i++) {
                linkProperties.addTag(tags.getString(i));
            }
        }
        // 遍历map
        if (control != null) {
            for (Map.Entry<String, Object> entry : control.toHashMap().entrySet()) {
                linkProperties.addControlParameter(entry.getKey(), (String) entry.getValue());
            }
        }
        return linkProperties;
    }

    /**
     * 创建deep link
     */
    @ReactMethod
    public void createDeepLinks(@Nullable ReadableMap options, @Nullable Callback callback) {
        // generateShortUrl is asynchronous and the listener is called later. Success invokes
        // (null, url), and failure invokes ({code, error}) in the same error-first shape that
        // getInfo uses.
        LinkProperties linkProperties = initOptions(options);
        LMUniversalObject lmUniversalObject = new LMUniversalObject();
        lmUniversalObject.setTitle("邀请朋友");
        lmUniversalObject.generateShortUrl(this.getCurrentActivity(), linkProperties, new LMLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, LMError error) {
                if (error == null) {
                    Log.i("linkedme", "创建深度链接成功！创建的深度链接为：" + url);
                    callback.invoke(null, url);
                } else {
                    WritableMap errorMap = Arguments.createMap();
                    errorMap.putInt("code", error.getErrorCode());
                    errorMap.putString("error", error.getMessage());
                    Log.i("linkedme", "创建深度链接失败！失败原因：" + error.getMessage());
                    callback.invoke(errorMap);
                }
            }
        });
    }


    @Override
    public String getName() {
        return NAME;
    }

}
