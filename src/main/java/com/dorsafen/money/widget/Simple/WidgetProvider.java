/*
 * Drives the simple home-screen widget. System update broadcasts and the custom auto-update action
 * both end in onUpdate, which passes the widget ids and the context's hash code to
 * updateAppWidget. That method builds each widget's RemoteViews on a new thread, pushes them to
 * the AppWidgetManager and then schedules the daily refresh work. Enabling and disabling the
 * widget start or cancel pending work keyed by this class's simple name.
 */
package com.dorsafen.money.widget.Simple;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorsafen.money.widget.WidgetHelper;

import java.util.Arrays;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Each WidgetView loads its data in its constructor, so all building runs on a fresh thread
     * instead of the caller's; randomValue is only a starting value that loaded data may replace.
     */
    public static void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
                                       final int[] appWidgetIds, final long randomValue) {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                for (int appWidgetId : appWidgetIds) {
                    final WidgetView view = new WidgetView(context, appWidgetId, randomValue);
                    appWidgetManager.updateAppWidget(appWidgetId, view.getViews());
                }

                // Runs once, after every id in the array has been pushed.
                WidgetHelper.startDailyRefreshWork(context, "widget");
            }
        };
        thread.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Any exception raised while handling the broadcast is caught here and dropped, so it
        // never leaves onReceive.
        try {
            if (intent != null && intent.getAction() != null) {
                Log.d("Widget", "on " + intent.getAction());
                if (WidgetHelper.ACTION_AUTO_UPDATE.equals(intent.getAction())) {
                    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    final ComponentName thisAppWidgetComponentName =
                            new ComponentName(context, WidgetProvider.class);
                    // Re-queries every id registered for this provider, so each instance is
                    // refreshed, not only ids carried by the intent.
                    onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName));
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("Widget", "onUpdate " + Arrays.toString(appWidgetIds) + " " + context.hashCode());
        updateAppWidget(context, appWidgetManager, appWidgetIds, context.hashCode());
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        WidgetHelper.checkAndStartPendingWork(context, getClass().getSimpleName());
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        WidgetHelper.cancelPendingWork(context, getClass().getSimpleName());
    }
}
