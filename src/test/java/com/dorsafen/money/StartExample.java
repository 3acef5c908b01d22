/*
 * Smoke example of the app's start. It builds MainActivity through its full lifecycle, reads the
 * React root view the activity shows and fetches the React context. It prints what came up and
 * places one widget of each provider through the shadow widget manager. The assertions check the
 * main component name and that both native modules are registered.
 */
package com.dorsafen.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.ViewGroup;

import com.dorsafen.money.widget.Elongated.WidgetElongatedProvider;
import com.dorsafen.money.widget.Simple.WidgetProvider;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The start: the launcher opens MainActivity, and one widget of each kind is placed. */
public class StartExample extends HostTestBase {

    @Test
    public void startsTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The React root view is the content frame's first child.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ReactContext context = reactContext();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("main screen: " + activity.getClass().getName() + " showing JS component " + root.getJSModuleName());
        System.out.println("native modules: LemonAI=" + context.getNativeModule("LemonAI")
                + ", RNWidgetCenter=" + context.getNativeModule("RNWidgetCenter"));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The ids returned here are only printed; the assertions below check the app side.
        int simple = widgets.createWidget(WidgetProvider.class, R.layout.widget_main);
        int elongated = widgets.createWidget(WidgetElongatedProvider.class, R.layout.widget_elongated_main);
        System.out.println("widgets placed: simple #" + simple + ", elongated #" + elongated);
        assertEquals("Money", root.getJSModuleName());
        assertNotNull(context.getNativeModule("LemonAI"));
        assertNotNull(context.getNativeModule("RNWidgetCenter"));
    }
}
