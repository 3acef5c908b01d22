/*
 * Checks the widgets' WorkManager scheduling, with WorkManager initialized through the startup
 * provider. Enabling and disabling the simple provider keeps and then cancels one unique pending
 * work item. An update queues a daily refresh that runs WidgetTask after midnight and succeeds
 * once the task ends. WidgetHelper.startWork passes a bundle's simple values to the task.
 */
package com.dorsafen.money.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dorsafen.money.HostTestBase;
import com.dorsafen.money.R;
import com.dorsafen.money.widget.Simple.WidgetProvider;

import org.junit.Test;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

/** Scheduled refresh: WorkManager started from the manifest, as the installed app starts it. */
public class WidgetWorkTest extends HostTestBase {

    private List<WorkInfo> work(String name) {
        try {
            // getWorkInfosForUniqueWork returns a future; get() blocks until the query finishes,
            // and any failure becomes a test failure.
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(app, WidgetProvider.class).setAction(action));
        // Idling delivers the broadcast to the provider before the caller inspects WorkManager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enablingKeepsOnePendingWorkAndDisablingCancelsIt() {
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        // A second enable must not add a second work item: the unique name holds exactly one.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        List<WorkInfo> pending = work("WidgetProvider_pending_work");
        assertEquals(1, pending.size());
        assertEquals(WorkInfo.State.ENQUEUED, pending.get(0).getState());

        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertEquals(WorkInfo.State.CANCELLED, work("WidgetProvider_pending_work").get(0).getState());
    }

    @Test
    public void updateQueuesDailyRefreshThatRunsWidgetTaskPastMidnight() {
        long nextMidnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_main);
        waitFor("the daily work", () -> !work("widget_daily_work").isEmpty());
        WorkInfo daily = work("widget_daily_work").get(0);
        // The expected delay runs to one second past the next local midnight; at 23:00:00 that is
        // 3600000 + 1000 = 3601000 ms. The 10 s slack covers the time between the clock readings.
        long expectedDelay = nextMidnight + 1000 - Instant.now().toEpochMilli();
        assertTrue(Math.abs(daily.getInitialDelayMillis() - expectedDelay) < 10_000);

        // Advancing the looper past the initial delay lets the delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(daily.getInitialDelayMillis() + 1000));
        waitFor("WidgetTask", () -> !startedTasks().isEmpty());
        assertEquals(Map.of("type", "refresh"), startedTasks().get(0).getData().toHashMap());
        // The work stays RUNNING while its task is active, because the worker completes only when
        // the task ends.
        assertEquals(WorkInfo.State.RUNNING, work("widget_daily_work").get(0).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        waitFor("the work to succeed", () -> work("widget_daily_work").get(0).getState() == WorkInfo.State.SUCCEEDED);
    }

    @Test
    public void startWorkRunsWidgetTaskWithTheSimpleValuesOfTheBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "sync");
        bundle.putInt("count", 2);
        bundle.putLong("time", 7L);
        bundle.putBoolean("force", true);
        bundle.putDouble("ratio", 0.5);
        bundle.putStringArray("names", new String[]{"a"});
        WidgetHelper.startWork(app, "widget", bundle);
        waitFor("WidgetTask", () -> !startedTasks().isEmpty());
        // Only the string, int, long and boolean entries reach the task; the double and the string
        // array are left out.
        assertEquals(Map.of("type", "sync", "count", 2, "time", 7L, "force", true),
                startedTasks().get(0).getData().toHashMap());
        // The work is queued under the given name plus "_pending_work", the same pattern as
        // WidgetProvider_pending_work.
        assertFalse(work("widget_pending_work").isEmpty());
    }
}
