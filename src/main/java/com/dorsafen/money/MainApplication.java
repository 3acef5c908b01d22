/*
 * Gives the process one React Native host, kept for the application's whole life, and registers
 * the app's own native module packages with it.
 */
package com.dorsafen.money;

import android.app.Application;

import com.dorsafen.money.ai.LemonAIPackage;
import com.dorsafen.money.widget.bridge.RNWidgetCenterPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // The app's own native modules: NativeModules.LemonAI and NativeModules.RNWidgetCenter.
            return Arrays.asList(new LemonAIPackage(), new RNWidgetCenterPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        // Always the same host object, so every caller shares its one instance manager and React
        // context; the tests depend on that.
        return mReactNativeHost;
    }
}
