// Stand-in for React Native (its Java side needs Android-only native libraries): only what this app calls.
// No JS engine runs: the context holds the packages' native modules, which the JS side reaches by name.
package com.facebook.react;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.TimingModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final CopyOnWriteArraySet<ReactInstanceEventListener> mListeners = new CopyOnWriteArraySet<>();
    private volatile ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    /** Builds the context with every package's modules, then tells the listeners on the main thread;
     * a context already being built is not built again. */
    public synchronized void createReactContextInBackground() {
        // This stub accepts calls from any thread, unlike React Native, which asserts that this
        // runs on the main thread.
        if (mHasStartedCreatingInitialContext) {
            return;
        }
        mHasStartedCreatingInitialContext = true;
        new Thread(() -> {
            ReactApplicationContext context = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : mPackages) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    context.addNativeModule(module);
                }
            }
            context.addNativeModule(new TimingModule(context));
            new Handler(Looper.getMainLooper()).post(() -> {
                mCurrentReactContext = context;
                for (ReactInstanceEventListener listener : mListeners) {
                    listener.onReactContextInitialized(context);
                }
            });
        }).start();
    }
}
