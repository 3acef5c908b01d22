// Stand-in for React Native (its Java side needs Android-only native libraries): only what this app calls.
// No JS runs here, so every task ends when its timeout elapses, as the host ends a task that never finishes.
package com.facebook.react.jstasks;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class HeadlessJsTaskContext {
    private static final Map<ReactContext, HeadlessJsTaskContext> INSTANCES = new WeakHashMap<>();

    public static synchronized HeadlessJsTaskContext getInstance(ReactContext context) {
        HeadlessJsTaskContext instance = INSTANCES.get(context);
        if (instance == null) {
            instance = new HeadlessJsTaskContext();
            INSTANCES.put(context, instance);
        }
        return instance;
    }

    private final Set<HeadlessJsTaskEventListener> mHeadlessJsTaskEventListeners = new CopyOnWriteArraySet<>();
    private final List<HeadlessJsTaskConfig> mStartedTasks = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mLastTaskId = 0;

    public void addTaskEventListener(HeadlessJsTaskEventListener listener) {
        mHeadlessJsTaskEventListeners.add(listener);
    }

    public void removeTaskEventListener(HeadlessJsTaskEventListener listener) {
        mHeadlessJsTaskEventListeners.remove(listener);
    }

    public synchronized int startTask(HeadlessJsTaskConfig taskConfig) {
        // This stub never refuses a task marked not allowed in the foreground while the app is
        // resumed, which React Native does by throwing.
        UiThreadUtil.assertOnUiThread();
        final int taskId = ++mLastTaskId;
        mStartedTasks.add(taskConfig);
        for (HeadlessJsTaskEventListener listener : mHeadlessJsTaskEventListeners) {
            listener.onHeadlessJsTaskStart(taskId);
        }
        // A timeout of 0 still posts here and ends the task at once, whereas React Native
        // schedules no timeout in that case.
        mHandler.postDelayed(() -> {
            for (HeadlessJsTaskEventListener listener : mHeadlessJsTaskEventListeners) {
                listener.onHeadlessJsTaskFinish(taskId);
            }
        }, taskConfig.getTimeout());
        return taskId;
    }

    /** The tasks started so far, oldest first: what the JS side was handed. */
    public List<HeadlessJsTaskConfig> getStartedTasks() {
        return mStartedTasks;
    }
}
