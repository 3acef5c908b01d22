/*
 * Runs the React Native headless JS task "WidgetTask" from any Context instead of a Service.
 * startTask(Bundle) wraps the bundle into a task config with a 15000 ms timeout that is allowed in
 * the foreground. It then uses the current React context, or creates one and waits for its
 * initialization. invokeStartTask polls until TimingModule is registered as a task listener,
 * registers this object, and starts the task on the UI thread, recording its id. When the last
 * recorded task finishes, destroy unregisters this listener.
 */
package com.dorsafen.money.widget.bridge;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.jstasks.HeadlessJsTaskContext;
import com.facebook.react.jstasks.HeadlessJsTaskEventListener;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class HeadlessJsTaskLocal implements HeadlessJsTaskEventListener {

    private final Context mContext;
    /**
     * Ids are added on the UI thread and removed in finish callbacks, so a concurrent set is used.
     */
    private final Set<Integer> mActiveTasks = new CopyOnWriteArraySet<>();

    public HeadlessJsTaskLocal(Context context) {
        mContext = context;
    }

    public void startTask(final Bundle data) {
        // A null bundle starts nothing.
        if (data != null) {
            Log.d("Widget", "start task");
            HeadlessJsTaskConfig taskConfig = new HeadlessJsTaskConfig("WidgetTask",
                    Arguments.fromBundle(data), 15000, true);

            startTask(taskConfig);
        }
    }

    protected void startTask(final HeadlessJsTaskConfig taskConfig) {
        final ReactInstanceManager reactInstanceManager = getReactNativeHost().getReactInstanceManager();
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (reactContext == null) {
            // The one-shot listener is added before context creation starts so the initialization
            // event cannot be missed, and it removes itself after the first call.
            reactInstanceManager.addReactInstanceEventListener(
                    new ReactInstanceManager.ReactInstanceEventListener() {
                        @Override
                        public void onReactContextInitialized(ReactContext context) {
                            invokeStartTask(context, taskConfig);
                            reactInstanceManager.removeReactInstanceEventListener(this);
                        }
                    }
            );

            reactInstanceManager.createReactContextInBackground();
        } else {
            invokeStartTask(reactContext, taskConfig);
        }
    }

    /**
     * Synchronized, so concurrent starts on one instance run their wait-and-register sequences one
     * at a time.
     */
    private synchronized void invokeStartTask(final ReactContext reactContext, final HeadlessJsTaskConfig taskConfig) {
        final HeadlessJsTaskContext headlessJsTaskContext = HeadlessJsTaskContext.getInstance(reactContext);

        // Wait until the TimingModule has registered itself as a task event listener
        int count = 0;
        // At most 100 polls 10 ms apart, about one second; after that, or if reflection on the
        // private listener set fails, the task is started anyway.
        while (count++ < 100) {
            boolean isReady = false;
            try {
                Class<?> headlessJsTaskContextClass = headlessJsTaskContext.getClass();
                Field mHeadlessJsTaskEventListeners = headlessJsTaskContextClass.getDeclaredField("mHeadlessJsTaskEventListeners");
                mHeadlessJsTaskEventListeners.setAccessible(true);
                Set<HeadlessJsTaskEventListener> listeners = (Set<HeadlessJsTaskEventListener>) mHeadlessJsTaskEventListeners.get(headlessJsTaskContext);
                for (HeadlessJsTaskEventListener listener: listeners) {
                    if ("com.facebook.react.modules.core.TimingModule".equals(listener.getClass().getName())) {
                        isReady = true;
                        break;
                    }
                }
                if (isReady) {
                    break;
                }
                // Logs how many polls remain.
                Log.d("Widget", "invokeStartTask " + (100 - count));
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        // Registered before the task starts so its finish callback reaches this object.
        headlessJsTaskContext.addTaskEventListener(this);

        // HeadlessJsTaskContext.startTask must run on the UI thread; the returned id is recorded
        // there.
        UiThreadUtil.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        int taskId = headlessJsTaskContext.startTask(taskConfig);
                        mActiveTasks.add(taskId);
                    }
                }
        );
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) mContext.getApplicationContext()).getReactNativeHost();
    }

    /**
     * Only detaches this listener; it does nothing when no React instance or context exists.
     */
    public void destroy() {
        if (getReactNativeHost().hasInstance()) {
            ReactContext reactContext = getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
            if (reactContext != null) {
                HeadlessJsTaskContext headlessJsTaskContext = HeadlessJsTaskContext.getInstance(reactContext);
                headlessJsTaskContext.removeTaskEventListener(this);
            }
        }
    }

    @Override
    public void onHeadlessJsTaskStart(int id) {
        Log.d("Widget", "onHeadlessJsTaskStart " + id);
    }

    @Override
    public void onHeadlessJsTaskFinish(int id) {
        Log.d("Widget", "onHeadlessJsTaskFinish " + id);
        mActiveTasks.remove(id);
        // The empty-set check makes the last finishing task trigger cleanup, not the first.
        if (mActiveTasks.size() == 0) {
            destroy();
        }
    }

}
