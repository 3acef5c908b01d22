/*
 * Receives broadcasts for the elongated app widget and redraws every instance of it on a
 * background thread. Broadcasts with the auto-update or task action go through onUpdate, which
 * calls updateAppWidget with the context's hash code as the random value. The thread builds one
 * WidgetElongatedView per id, pushes its RemoteViews, and then schedules the daily refresh work.
 * Task broadcasts also pass their extras to a headless JS bridge, and onEnabled and onDisabled
 * start and cancel pending work keyed by the class's simple name.
 */
package com.dorsafen.money.widget.Elongated;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorsafen.money.widget.WidgetHelper;
import com.dorsafen.money.widget.bridge.HeadlessJsTaskLocal;

import java.util.Arrays;

public class WidgetElongatedProvider extends AppWidgetProvider {

    /**
     * Loading data and drawing bitmaps run off the calling thread. All ids share one randomValue,
     * and the refresh work is started once, after every widget has been updated.
     */
    public static void updateAppWidget(
            final Context context,
            final AppWidgetManager appWidgetManager,
            final int[] appWidgetIds,
            final long randomValue) {

        Thread t = new Thread(){
            public void run(){
                for(int appWidgetId : appWidgetIds) {
                    WidgetElongatedView widgetElongated = new WidgetElongatedView(context, appWidgetId, randomValue);
                    appWidgetManager.updateAppWidget(appWidgetId, widgetElongated.getViews());
                }
                WidgetHelper.startDailyRefreshWork(context, "widget");
            }
        };
        t.start();

    }

    @Override
    public void onReceive(Context context, Intent intent){
        // The base class still handles the standard widget broadcasts first, such as dispatching
        // APPWIDGET_UPDATE to onUpdate.
        super.onReceive(context, intent);
        try {
            if (null != intent && null != intent.getAction()) {
                Log.d("Widget", "on " + intent.getAction());
                // ACTION_TASK also redraws before its task starts, so a refresh button tap
                // re-renders the widgets as well as running the task.
                if (WidgetHelper.ACTION_AUTO_UPDATE.equals(intent.getAction()) || WidgetHelper.ACTION_TASK.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // Ids are looked up for this provider component, so every instance is redrawn,
                    // not only the one whose button sent the intent.
                    onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetElongatedProvider.class)));
                }
                if (WidgetHelper.ACTION_TASK.equals(intent.getAction())) {
                    Bundle b = intent.getExtras();
                    HeadlessJsTaskLocal widgetBridge = new HeadlessJsTaskLocal(context);
                    widgetBridge.startTask(b);
                }
            }
        }catch (Exception ex) {
            // ignore
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("Widget", "onUpdate " + Arrays.toString(appWidgetIds) + " " + context.hashCode());
        updateAppWidget(context, appWidgetManager, appWidgetIds, context.hashCode());
    }

    @Override
    public void onEnabled(Context context){
        super.onEnabled(context);
        WidgetHelper.checkAndStartPendingWork(context, getClass().getSimpleName());
    }

    @Override
    public void onDisabled(Context context){
        super.onDisabled(context);
        WidgetHelper.cancelPendingWork(context, getClass().getSimpleName());

    }
}
