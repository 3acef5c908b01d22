/*
 * Runs the JavaScript task named "WidgetTask" from an Android service. On creation it puts itself
 * in the foreground with a sync-icon notification, on Android O and later. getTaskConfig then
 * turns the start intent's extras into the task's arguments, with a 15-second timeout and
 * permission to run while the app is in the foreground.
 */
package com.dorsafen.money.widget.bridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import javax.annotation.Nullable;

public class WidgetJsTaskService extends LightHeadlessJsTaskService {

    @Override
    public void onCreate() {
        Log.d("Widget", "service onCreate");
        super.onCreate();
        // Notification channels exist only from Android O, so older versions skip both the channel
        // and the foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("widget_channel", "Widget task", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, "widget_channel")
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle("柠檬记账小组件")
                    .setContentText("任务执行中")
                    .build();
            // startForeground needs a nonzero notification id, and the channel must exist before a
            // notification is posted to it, hence the order above.
            startForeground(1118, notification);
        }
    }

    @Override
    @Nullable
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Log.d("Widget", "service getTaskConfig " + intent);
        Bundle extras = intent.getExtras();
        // Without extras there is nothing to pass to the task, and null is returned instead of a
        // config.
        if (extras != null) {
            return new HeadlessJsTaskConfig(
                    "WidgetTask",
                    Arguments.fromBundle(extras),
                    15000, // timeout for the task
                    true // optional: defines whether or not  the task is allowed in foreground. Default is false
            );
        }
        return null;
    }
}
