package com.dorsafen.money.widget.bridge;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.jstasks.HeadlessJsTaskContext;
import com.facebook.react.jstasks.HeadlessJsTaskEventListener;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * WorkManager form of the same task start. Subclasses supply the task through getTaskConfig, and
 * the work succeeds once the task it started has finished.
 */
public abstract class HeadlessJsTaskWorker extends ListenableWorker implements HeadlessJsTaskEventListener {

  private CallbackToFutureAdapter.Completer<Result> mCompleter;
  private HeadlessJsTaskContext mHeadlessJsTaskContext;
  private int mTaskId = -1;

  public HeadlessJsTaskWorker(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
  }

  /**
   * WorkManager calls this on the main thread, where HeadlessJsTaskContext.startTask must run.
   * Without a task config the work fails.
   */
  @NonNull
  @Override
  public ListenableFuture<Result> startWork() {
    final HeadlessJsTaskConfig taskConfig = getTaskConfig(getInputData());
    return CallbackToFutureAdapter.getFuture(completer -> {
      if (taskConfig == null) {
        completer.set(Result.failure());
      } else {
        mCompleter = completer;
        startTask(taskConfig);
      }
      return "HeadlessJsTaskWorker";
    });
  }

  private void startTask(final HeadlessJsTaskConfig taskConfig) {
    final ReactInstanceManager reactInstanceManager =
            ((ReactApplication) getApplicationContext()).getReactNativeHost().getReactInstanceManager();
    ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
    if (reactContext == null) {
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

  private void invokeStartTask(ReactContext reactContext, HeadlessJsTaskConfig taskConfig) {
    mHeadlessJsTaskContext = HeadlessJsTaskContext.getInstance(reactContext);
    mHeadlessJsTaskContext.addTaskEventListener(this);
    mTaskId = mHeadlessJsTaskContext.startTask(taskConfig);
  }

  @Override
  public void onHeadlessJsTaskStart(int taskId) {
  }

  @Override
  public void onHeadlessJsTaskFinish(int taskId) {
    if (taskId == mTaskId) {
      mHeadlessJsTaskContext.removeTaskEventListener(this);
      mCompleter.set(Result.success());
    }
  }

  /**
   * Returns null by default, so the base worker starts no task and fails.
   */
  protected HeadlessJsTaskConfig getTaskConfig(Data data) {
    return null;
  }
}
