/*
 * Exposes on-device speech-to-text to JavaScript through the React Native bridge. Each bridge
 * method hands its promise to one shared SherpaONNX instance, which resolves or rejects it.
 * Initialization, start, stop and result queries all act on that one instance's state.
 */
package com.dorsafen.money.ai;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class LemonAIModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    private static final String TAG = "LemonAIModule";
    /**
     * One instance per module, so the recognizer, recorder and transcript persist across separate
     * bridge calls.
     */
    private final SherpaONNX sherpaONNX = new SherpaONNX();

    public LemonAIModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @ReactMethod
    public void initializeSTT(Promise promise) {
        sherpaONNX.initializeSherpa(reactContext, promise);
    }

    @ReactMethod
    public void startSTT(Promise promise) {
        sherpaONNX.startSTT(reactContext, promise);
    }

    @ReactMethod
    public void stopSTT(Promise promise) {
        sherpaONNX.stopSTT(promise);
    }

    @ReactMethod
    public void isSTTRunning(Promise promise) {
        sherpaONNX.isSTTRunning(promise);
    }

    @ReactMethod
    public void getSTTResult(Promise promise) {
        sherpaONNX.getSTTResult(promise);
    }

    @Override
    public String getName() {
        // JavaScript finds this module through NativeModules under this name.
        return "LemonAI";
    }
}
