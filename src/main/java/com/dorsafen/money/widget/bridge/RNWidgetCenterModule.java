/*
 * Exposes widget refresh calls to JavaScript as a native module. Each method forwards to a static
 * WidgetHelper call with the stored application context. It then resolves its promise with true,
 * or rejects it with the exception that call threw, so callers always get a settled promise.
 */
package com.dorsafen.money.widget.bridge;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dorsafen.money.widget.WidgetHelper;

public class RNWidgetCenterModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;

  public RNWidgetCenterModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    // JavaScript finds this module under this exact name, so renaming it breaks every caller.
    return "RNWidgetCenter";
  }

  @ReactMethod
  public void reloadAllTimelines(Promise promise) {
    try {
      WidgetHelper.reloadAllTimelines(reactContext);
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void reloadTimeline(Integer appWidgetId, Promise promise) {
    try {
      // A null id is skipped, but the promise still resolves true.
      if (appWidgetId != null) {
        WidgetHelper.reloadTimeline(reactContext, appWidgetId);
      }
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void sendUpdateBroadcast(Promise promise) {
    try {
      WidgetHelper.sendUpdateBroadcast(reactContext);
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject(e);
    }
  }


}
