// Stand-in for React Native (its Java side needs Android-only native libraries): only what this app calls.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    /**
     * The context is dropped here, while React Native keeps it for getReactApplicationContext.
     */
    protected ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
