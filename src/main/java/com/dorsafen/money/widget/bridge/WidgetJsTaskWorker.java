package com.dorsafen.money.widget.bridge;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import javax.annotation.Nullable;

public class WidgetJsTaskWorker extends HeadlessJsTaskWorker {

    public WidgetJsTaskWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    @Nullable
    protected HeadlessJsTaskConfig getTaskConfig(Data data) {
        if (data != null) {
            // Builds the same config as WidgetJsTaskService: the same task name and 15-second
            // timeout. Every WorkManager Data entry is passed as a task argument.
            return new HeadlessJsTaskConfig(
                    "WidgetTask",
                    Arguments.makeNativeMap(data.getKeyValueMap()),
                    15000, // timeout for the task
                    true // optional: defines whether or not  the task is allowed in foreground. Default is false
            );
        }
        // Null Data gets no task config.
        return null;
    }
}
