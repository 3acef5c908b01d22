/*
 * Runs a headless JS task as WorkManager work and reports the result only when that task ends.
 * startWork asks the subclass for a task config built from the work's input data. It starts the
 * task through a HeadlessJsTaskLocal whose destroy hook completes the future, and it fails at once
 * when there is no config.
 */
package com.dorsafen.money.widget.bridge;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * WorkManager form of the same task start. Subclasses supply the task through getTaskConfig, and
 * the work succeeds once the task it started has finished.
 */
public abstract class HeadlessJsTaskWorker extends ListenableWorker {

  public HeadlessJsTaskWorker(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
  }

  /**
   * WorkManager calls this on the main thread. Without a task config the work fails.
   */
  @NonNull
  @Override
  public ListenableFuture<Result> startWork() {
    final HeadlessJsTaskConfig taskConfig = getTaskConfig(getInputData());
    return CallbackToFutureAdapter.getFuture(completer -> {
      if (taskConfig == null) {
        completer.set(Result.failure());
      } else {
        // HeadlessJsTaskLocal calls destroy once no task that it started is still active.
        new HeadlessJsTaskLocal(getApplicationContext()) {
          @Override
          public void destroy() {
            super.destroy();
            // The future completes only here, so work whose task never ends stays running.
            completer.set(Result.success());
          }
        }.startTask(taskConfig);
      }
      // A tag that CallbackToFutureAdapter attaches to the future for debugging; it has no effect
      // on the result.
      return "HeadlessJsTaskWorker";
    });
  }

  /**
   * Returns null by default, so the base worker starts no task and fails.
   */
  protected HeadlessJsTaskConfig getTaskConfig(Data data) {
    return null;
  }
}
