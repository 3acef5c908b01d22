/*
 * Registers the widget bridge with React Native: each call builds one RNWidgetCenterModule bound
 * to the given context and supplies no view managers.
 */
package com.dorsafen.money.widget.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNWidgetCenterPackage implements ReactPackage {

    /**
     * 创建 NativeModules
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(new RNWidgetCenterModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The bridge adds no native views, so the list is empty.
        return Collections.emptyList();
    }
}
