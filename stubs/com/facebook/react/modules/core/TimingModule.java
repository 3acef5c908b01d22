// Stand-in for React Native (its Java side needs Android-only native libraries): only what this app calls.
// JS timers: it joins the headless task listeners once the context is built, which tells callers the tasks can run.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.jstasks.HeadlessJsTaskContext;
import com.facebook.react.jstasks.HeadlessJsTaskEventListener;

public class TimingModule implements NativeModule, HeadlessJsTaskEventListener {

    public TimingModule(ReactContext context) {
        HeadlessJsTaskContext.getInstance(context).addTaskEventListener(this);
    }

    @Override
    public String getName() {
        return "Timing";
    }

    /**
     * Empty here, whereas React Native's TimingModule starts and pauses its JS timers on these
     * calls.
     */
    @Override
    public void onHeadlessJsTaskStart(int taskId) {
    }

    @Override
    public void onHeadlessJsTaskFinish(int taskId) {
    }
}
