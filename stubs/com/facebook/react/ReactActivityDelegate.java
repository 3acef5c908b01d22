// Stand-in for React Native (its Java side needs Android-only native libraries): only what this app calls.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    /** Starts the JS component in a root view that the activity shows. */
    protected void onCreate(Bundle savedInstanceState) {
        // This always starts a root view, even with a null component name; React Native's delegate
        // skips loading then.
        ReactRootView rootView = new ReactRootView(mActivity);
        ReactNativeHost host = ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
        rootView.startReactApplication(host.getReactInstanceManager(), mMainComponentName, getLaunchOptions());
        mActivity.setContentView(rootView);
    }

    protected Bundle getLaunchOptions() {
        return null;
    }
}
