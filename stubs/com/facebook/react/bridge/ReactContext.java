// Stand-in for React Native (its Java side needs Android-only native libraries): only what this app calls.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> mNativeModules = new ConcurrentHashMap<>();

    public ReactContext(Context base) {
        super(base);
    }

    public void addNativeModule(NativeModule module) {
        mNativeModules.put(module.getName(), module);
    }

    /** The module that JS reaches as NativeModules.<name>, or null. */
    public NativeModule getNativeModule(String name) {
        return mNativeModules.get(name);
    }
}
