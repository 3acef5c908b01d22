/*
 * Base for Robolectric tests that need the app as a device would start it. Each test gets the
 * manifest's application with the androidx startup provider installed, so WorkManager initializes
 * as it would on a phone. Afterwards the static singletons that provider created are reset, so the
 * next test starts fresh. Helpers poll conditions while running the main looper, build or reuse
 * the single React context, list the headless tasks started in it and play the part of a JS
 * promise.
 */
package com.dorsafen.money;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.jstasks.HeadlessJsTaskContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Does the phone's part: the app from the manifest, its declared providers installed. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected MainApplication app;

    @Before
    public void installProviders() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Robolectric installs no content providers by itself; this authority runs
        // InitializationProvider, which starts the initializers the manifest declares.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dorsafen.money.androidx-startup");
    }

    @After
    public void closeWorkManager() throws Exception {
        // The reset happens under WorkManagerImpl's own static lock, so it cannot interleave with
        // an instance being created.
        Field lock = WorkManagerImpl.class.getDeclaredField("sLock");
        lock.setAccessible(true);
        synchronized (lock.get(null)) {
            WorkManagerImpl instance = (WorkManagerImpl) setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
            if (instance != null) {
                // The instance's database is closed before the reference is dropped; otherwise it
                // would stay open past the test.
                instance.getWorkDatabase().close();
            }
            setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        }
        // Cleared so that the next test's provider setup runs the initializers again.
        setStatic(AppInitializer.class, "sInstance", null);
    }

    /**
     * Sets a private static field by reflection and returns its previous value.
     */
    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            // Fails on the first false check after 2000 rounds of idling plus a 5 ms sleep.
            assertTrue("timed out waiting for " + what, tries < 2000);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The React context as the JS side has it, created when there is none. */
    protected ReactContext reactContext() {
        ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
        if (manager.getCurrentReactContext() == null) {
            // Creation runs in the background; the wait below idles the main looper so any steps
            // it posts there can finish.
            manager.createReactContextInBackground();
        }
        waitFor("the React context", () -> manager.getCurrentReactContext() != null);
        return manager.getCurrentReactContext();
    }

    /** The headless JS tasks started so far in the current React context. */
    protected List<HeadlessJsTaskConfig> startedTasks() {
        return HeadlessJsTaskContext.getInstance(reactContext()).getStartedTasks();
    }

    /** What the JS side hands a @ReactMethod: it records how the call settled. */
    public static class JsPromise implements Promise {
        /**
         * Volatile because the module may settle the promise on another thread while await polls
         * from the test thread.
         */
        public volatile Object value;
        public volatile String rejection;
        public volatile boolean settled;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(String message) {
            rejection = message;
            settled = true;
        }

        @Override
        public void reject(Throwable throwable) {
            reject(String.valueOf(throwable));
        }

        public JsPromise await() {
            waitFor("the promise", () -> settled);
            return this;
        }
    }
}
