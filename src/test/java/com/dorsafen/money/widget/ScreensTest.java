/*
 * Starts WidgetConfigurationActivity and WidgetJsTaskService with the intents a launcher would
 * send, then checks what comes back. For the activity that is the configuration result and the JS
 * component with its launch properties. For the service it is the foreground notification, the
 * restart mode, the WidgetTask it starts and its self-stop.
 */
package com.dorsafen.money.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorsafen.money.HostTestBase;
import com.dorsafen.money.R;
import com.dorsafen.money.widget.Simple.WidgetProvider;
import com.dorsafen.money.widget.bridge.WidgetJsTaskService;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

/** The widget configuration screen and the foreground task service, started as the host starts them. */
public class ScreensTest extends HostTestBase {

    @Test
    public void configurationScreenKeepsTheWidgetAndStartsItsJsComponent() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_main);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, WidgetProvider.class);
        // Provider info is registered for the id so the activity can find the widget's provider;
        // the expected providerName is that provider's class name relative to the app package.
        widgets.putWidgetInfo(id, info);
        Intent launch = new Intent(app, WidgetConfigurationActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetConfigurationActivity activity = Robolectric.buildActivity(WidgetConfigurationActivity.class, launch).setup().get();

        ShadowActivity shadow = shadowOf(activity);
        // RESULT_OK with the id in the result intent tells the host to keep the new widget.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("WidgetConfigurationView", root.getJSModuleName());
        // The widget id and the provider name reach the JS component as its initial properties.
        assertEquals(id, root.getAppProperties().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
        assertEquals(".widget.Simple.WidgetProvider", root.getAppProperties().getString("providerName"));
    }

    @Test
    public void configurationScreenWithoutExtrasStaysOpenWithTheInvalidId() {
        WidgetConfigurationActivity activity = Robolectric.buildActivity(WidgetConfigurationActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // A missing extra would read as -1; the result carries INVALID_APPWIDGET_ID instead.
        assertEquals(AppWidgetManager.INVALID_APPWIDGET_ID,
                shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void configurationScreenForNoWidgetFinishes() {
        Intent launch = new Intent(app, WidgetConfigurationActivity.class).putExtra("other", 1);
        // Extras without a widget id make the activity finish at once, unlike the no-extras case
        // above.
        assertTrue(Robolectric.buildActivity(WidgetConfigurationActivity.class, launch).setup().get().isFinishing());
    }

    @Test
    public void taskServiceRunsWidgetTaskInTheForegroundAndStopsWhenItEnds() {
        Intent intent = new Intent(app, WidgetJsTaskService.class).putExtra("type", "refresh");
        // create() alone is expected to put the service in the foreground; the notification is
        // read before any start command.
        ServiceController<WidgetJsTaskService> controller = Robolectric.buildService(WidgetJsTaskService.class, intent).create();
        WidgetJsTaskService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("柠檬记账小组件", shadowOf(notification).getContentTitle());
        assertNotNull(notification.getSmallIcon());
        // With extras the service asks for the intent to be redelivered if the service is killed.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(intent, 0, 1));

        // Main-looper time comes first, then polling, since the task can start only once a React
        // context exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor("WidgetTask", () -> !startedTasks().isEmpty());
        assertEquals("refresh", startedTasks().get(0).getData().toHashMap().get("type"));
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Fifteen seconds of main-looper time are enough for the task to end and the service to
        // stop itself; after 100 ms it had not stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void taskServiceWithoutExtrasStartsNoTask() {
        WidgetJsTaskService service = Robolectric.buildService(WidgetJsTaskService.class).create().get();
        // Without extras the service neither asks for redelivery nor starts React: after a second
        // of idling no React context exists.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext());
    }
}
