// Stand-in for React Native (its Java side needs Android-only native libraries): only what this app calls.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is made on every onCreate here, whereas React Native's ReactActivity
        // creates it once in its constructor.
        createReactActivityDelegate().onCreate(savedInstanceState);
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    protected String getMainComponentName() {
        return null;
    }
}
