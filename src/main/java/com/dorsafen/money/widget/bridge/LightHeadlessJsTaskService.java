/*
 * Abstract Service base for headless JS tasks; a subclass supplies the task through getTaskConfig.
 * onStartCommand starts a task when a config is returned, asking for the intent to be redelivered
 * if the process is killed, and otherwise returns START_NOT_STICKY. It follows the same sequence
 * as HeadlessJsTaskLocal: get or create the React context, poll for TimingModule, register as
 * listener, and start on the UI thread. Started task ids are tracked, the service stops itself
 * when the last one finishes, and onDestroy detaches the listener.
 */
package com.dorsafen.money.widget.bridge;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.jstasks.HeadlessJsTaskContext;
import com.facebook.react.jstasks.HeadlessJsTaskEventListener;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class LightHeadlessJsTaskService extends Service implements HeadlessJsTaskEventListener {

  /**
   * Task ids are added on the UI thread and removed in finish callbacks.
   */
  private final Set<Integer> mActiveTasks = new CopyOnWriteArraySet<>();

  @Override
  public IBinder onBind(Intent intent) {
    // Started only, never bound.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
    if (taskConfig != null) {
      startTask(taskConfig);
      // Redelivery makes the system restart the service with the same intent if it is killed while
      // a task runs.
      return START_REDELIVER_INTENT;
    }
    return START_NOT_STICKY;
  }

  /**
   * Starts the task defined by the given <code>taskConfig</code> after a short delay
   * on the current thread's looper.
   */
  protected void startTask(final HeadlessJsTaskConfig taskConfig) {
    // Handler() binds to the calling thread's looper; onStartCommand runs on the main thread, so
    // the runnable runs there 100 ms later, which assertOnUiThread checks.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        UiThreadUtil.assertOnUiThread();
        final ReactInstanceManager reactInstanceManager = getReactNativeHost().getReactInstanceManager();
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (reactContext == null) {
          // The listener is added before context creation starts so the initialization event is
          // not missed, and it removes itself after firing once.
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
    }, 100);
  }

  private synchronized void invokeStartTask(final ReactContext reactContext, final HeadlessJsTaskConfig taskConfig) {
    final HeadlessJsTaskContext headlessJsTaskContext = HeadlessJsTaskContext.getInstance(reactContext);

    // Wait until the TimingModule has registered itself as a task event listener
    int count = 0;
    // Up to 100 polls 10 ms apart; on timeout or any reflection failure the task starts anyway.
    while (count++ < 100) {
      boolean isReady = false;
      try {
        Class<?> headlessJsTaskContextClass = headlessJsTaskContext.getClass();
        Field mHeadlessJsTaskEventListeners = headlessJsTaskContextClass.getDeclaredField("mHeadlessJsTaskEventListeners");
        mHeadlessJsTaskEventListeners.setAccessible(true);
        Set<HeadlessJsTaskEventListener> listeners = (Set<HeadlessJsTaskEventListener>) mHeadlessJsTaskEventListeners.get(headlessJsTaskContext);
        for (HeadlessJsTaskEventListener listener : listeners) {
          if ("com.facebook.react.modules.core.TimingModule".equals(listener.getClass().getName())) {
            isReady = true;
            break;
          }
        }
        if (isReady) {
          break;
        }
        Log.d("Widget", "invokeStartTask " + (100 - count));
        Thread.sleep(10);
      } catch (Exception e) {
        e.printStackTrace();
        break;
      }
    }

    // Registering before the start makes sure onHeadlessJsTaskFinish is delivered for this task.
    headlessJsTaskContext.addTaskEventListener(this);

    UiThreadUtil.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                // Must be called on the UI thread; the id is what onHeadlessJsTaskFinish later
                // removes.
                int taskId = headlessJsTaskContext.startTask(taskConfig);
                mActiveTasks.add(taskId);
              }
            }
    );
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Nothing to detach when no React instance or context exists.
    if (getReactNativeHost().hasInstance()) {
      ReactContext reactContext = getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
      if (reactContext != null) {
        HeadlessJsTaskContext headlessJsTaskContext = HeadlessJsTaskContext.getInstance(reactContext);
        headlessJsTaskContext.removeTaskEventListener(this);
      }
    }
  }

  @Override
  public void onHeadlessJsTaskStart(int taskId) {
  }

  @Override
  public void onHeadlessJsTaskFinish(int taskId) {
    mActiveTasks.remove(taskId);
    // Stops the service only once every tracked task has finished.
    if (mActiveTasks.size() == 0) {
      stopSelf();
    }
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) getApplication()).getReactNativeHost();
  }

  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    // The default returns null, so the base class alone never starts a task; subclasses override
    // this to build the config from the intent.
    return null;
  }
}
