/*
 * Shows the React Native component registered as "Money" as the app's main screen.
 */
package com.dorsafen.money;

import com.facebook.react.ReactActivity;

/**
 * The React Native main screen. The widgets open it with widget://jump and widget://button links.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "Money";
    }
}
