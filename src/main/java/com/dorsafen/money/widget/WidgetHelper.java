/*
 * Gathers static helpers for the app's home-screen widgets: refreshing placed widgets, scheduling
 * background refresh work that runs WidgetJsTaskWorker, rendering text into bitmaps for
 * RemoteViews, date arithmetic and tolerant color parsing. Refresh helpers look up placed widget
 * ids separately for WidgetProvider and WidgetElongatedProvider and handle each class's ids on
 * their own. Unique work names are built from a caller-given prefix plus a fixed ending, so the
 * same prefix must be used to replace or cancel that work later. Every bitmap helper sets the
 * image height to the main font size divided by 0.75.
 */
package com.dorsafen.money.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.dorsafen.money.widget.Elongated.WidgetElongatedProvider;
import com.dorsafen.money.widget.Simple.WidgetProvider;
import com.dorsafen.money.widget.bridge.WidgetJsTaskWorker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WidgetHelper {

  /**
   * Preferences file shared with WidgetDataLoader, which reads the widget data and per-widget
   * configurations from it.
   */
  public static final String SHARED_PREFERENCES_NAME = "group.com.dorsafen.Money";
  /**
   * Key of the shared widget data; per-widget configurations use this key plus a dash and the
   * widget id.
   */
  public static final String SHARED_PREFERENCES_WIDGET_KEY = "widget";
  public static final String LOG_TAG = "MoneyWidget";
  public static final String ACTION_TASK = "com.dorsafen.money.widget.task";
  public static final String ACTION_AUTO_UPDATE = "AUTO_UPDATE";

  /**
   * Redraws every placed widget of both providers, passing each provider all of its ids in one
   * call. A provider with no placed widgets is skipped.
   */
  public static void reloadAllTimelines(Context context) {
    try {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
      if (appWidgetIds.length > 0) {
        WidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetIds, context.hashCode());
      }
      // other layout type
      appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetElongatedProvider.class));
      if (appWidgetIds.length > 0) {
        WidgetElongatedProvider.updateAppWidget(context, appWidgetManager, appWidgetIds, context.hashCode());
      }
    } catch (Exception ex) {
      Log.e("Widget", "reloadAllTimelines error", ex);
    }
  }

  /**
   * Redraws a single widget: the first provider whose placed ids contain appWidgetId updates only
   * that id. An id placed under neither provider changes nothing.
   */
  public static void reloadTimeline(Context context, final int appWidgetId) {
    try {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
      for (int v : appWidgetIds) {
        if (v == appWidgetId) {
          WidgetProvider.updateAppWidget(context, appWidgetManager, new int[]{v}, context.hashCode());
          return;
        }
      }
      // other layout type
      appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetElongatedProvider.class));
      for (int v : appWidgetIds) {
        if (v == appWidgetId) {
          WidgetElongatedProvider.updateAppWidget(context, appWidgetManager, new int[]{v}, context.hashCode());
          return;
        }
      }
    } catch (Exception ex) {
      Log.e("Widget", "reloadTimeline error", ex);
    }
  }

  /**
   * Unlike the reload methods, this does not redraw directly. It sends each provider an explicit
   * ACTION_APPWIDGET_UPDATE broadcast carrying all its placed ids, so the provider receives it as
   * a regular update broadcast.
   */
  public static void sendUpdateBroadcast(Context context) {
    try {
      AppWidgetManager wm = AppWidgetManager.getInstance(context);
      int[] ids = wm.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
      if (ids.length > 0) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
      }
      // other layout type
      ids = wm.getAppWidgetIds(new ComponentName(context, WidgetElongatedProvider.class));
      if (ids.length > 0) {
        Intent intent = new Intent(context, WidgetElongatedProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
      }
    } catch (Exception ex) {
      Log.e("Widget", "sendUpdateBroadcast error", ex);
    }
  }

  public static void startWork(Context context, String name, Bundle bundle) {
    // Add work
    Data.Builder builder = new Data.Builder();
    // Only String, Integer, Long and Boolean values are copied into the work input; values of any
    // other type are dropped without notice.
    Set<String> keys = bundle.keySet();
    for (String key : keys) {
      Object object = bundle.get(key);
      if (object instanceof String) {
        builder.putString(key, (String) object);
      } else if (object instanceof Integer) {
        builder.putInt(key, (Integer) object);
      } else if (object instanceof Long) {
        builder.putLong(key, (Long) object);
      } else if (object instanceof Boolean) {
        builder.putBoolean(key, (Boolean) object);
      }
    }
    // Makes sure the long-delayed pending work for this name exists before the request below is
    // enqueued.
    checkAndStartPendingWork(context, name);
    // Enqueued as plain work, not unique work, so every call adds another run of the worker.
    WorkRequest request = new OneTimeWorkRequest.Builder(WidgetJsTaskWorker.class)
      .setInputData(builder.build())
      .build();
    WorkManager.getInstance(context).enqueue(request);
  }

  public static void startDailyRefreshWork(Context context, String name) {
    try {
      final String workname = name + "_daily_work";
      Data.Builder builder = new Data.Builder();
      builder.putString("type", "refresh");
      Data data = builder.build();
      //下一天零点零分
      Date now = new Date();
      // The delay runs to one second after the coming midnight: at 22:30:00 the next midnight is
      // 1.5 h away, giving 5,401,000 ms.
      Date date = toDayBegin(toNextDay(now));
      long delay = date.getTime() - now.getTime() + 1000;
      checkAndStartPendingWork(context, name);
      OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WidgetJsTaskWorker.class)
        .setInitialDelay(delay, TimeUnit.MILLISECONDS)
        .setInputData(data)
        .build();
      // REPLACE drops any unfinished daily request of the same name, so each call restarts the
      // countdown instead of adding a second request.
      WorkManager.getInstance(context)
        .enqueueUniqueWork(workname, ExistingWorkPolicy.REPLACE, request);
      Log.d(LOG_TAG, "startDailyRefreshWork " + workname + " " + delay);
    } catch (Exception ex) {
      Log.e(LOG_TAG, "startDayRefreshWork error", ex);
    }
  }

  public static void checkAndStartPendingWork(Context context, String name) {
    try {
      final String workname = name + "_pending_work";
      ListenableFuture<List<WorkInfo>> state = WorkManager.getInstance(context).getWorkInfosForUniqueWork(workname);
      // get blocks the calling thread until WorkManager answers the query.
      List<WorkInfo> workInfoList = state.get();
      // A request delayed by 5000 days is enqueued only when no work in any state exists under
      // this unique name, and KEEP leaves an existing one untouched.
      if(workInfoList.size() == 0){
        Data.Builder builder = new Data.Builder();
        builder.putString("type", "refresh");
        Data data = builder.build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WidgetJsTaskWorker.class)
          .setInitialDelay(5000, TimeUnit.DAYS)
          .setInputData(data)
          .build();
        WorkManager.getInstance(context)
          .enqueueUniqueWork(workname, ExistingWorkPolicy.KEEP, request);
      }
    } catch (Exception ex) {
      Log.e(LOG_TAG, "checkAndStartPendingWork error", ex);
    }
  }

  public static void cancelPendingWork(Context context, String name) {
    try {
      final String workname = name + "_pending_work";
      // Cancels only the work started by checkAndStartPendingWork; the daily work uses a different
      // name.
      WorkManager.getInstance(context).cancelUniqueWork(workname);
    } catch (Exception ex) {
      Log.e(LOG_TAG, "cancelPendingWork error", ex);
    }
  }

  /* Resource */

  public static int loadResource(Context context, String source) {
    return ResourceDrawableIdHelper.getInstance().getResourceDrawableId(context, source);
  }

  /**
   * The color filter uses the color made opaque, while its alpha goes to the image alpha instead.
   * For example, 0x80FF0000 gives an opaque red filter with image alpha 128. Before API 16 the
   * older setAlpha method is called.
   */
  public static void tintColor(RemoteViews view, int viewId, int color) {
    final int red = Color.red(color);
    final int green = Color.green(color);
    final int blue = Color.blue(color);
    final int alpha = Color.alpha(color);
    view.setInt(viewId, "setColorFilter", Color.argb(255, red, green, blue));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.setInt(viewId, "setImageAlpha", alpha);
    } else {
      view.setInt(viewId, "setAlpha", alpha);
    }
  }

  public static Bitmap textBitMap(Context context, String text, String font, float textsize, int color, int margin) {
    // The dp size is rounded to whole pixels. A null font falls back to the default bold typeface
    // instead of an asset.
    int fSize = Math.round(convertDipToPix(context, textsize));
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setSubpixelText(true);
    if (font != null) {
      Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
      paint.setTypeface(tf);
    } else {
      paint.setTypeface(Typeface.DEFAULT_BOLD);
    }
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
    paint.setTextSize(fSize);
    // Width is the measured text plus the margin on both sides, and height is the font size
    // divided by 0.75. Each is at least 1 px, so createBitmap never gets zero. At 16 dp and
    // density 2 the font is 32 px and the image 42 px high.
    int imgWidth = Math.max(1, (int) (paint.measureText(text) + margin * 2));
    int imgHeight = Math.max(1, (int) (fSize / 0.75));
    Bitmap bmp = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    // Text starts at x = margin with its baseline at y = fSize, leaving the rest of the height
    // below the baseline.
    canvas.drawText(text, margin, fSize, paint);
    return bmp;
  }

  public static float convertDipToPix(Context ctx, float dip) {
    return TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      dip,
      ctx.getResources().getDisplayMetrics()
    );
  }

  /**
   * Draws text at 24 dp followed by suffix at 14 dp on one shared baseline. Only the larger font
   * sets the height.
   */
  public static Bitmap drawHeader(Context context, String text, String suffix, int color) {
    float font1Size = convertDipToPix(context, 24);
    font1Size = Math.round(font1Size);
    // At density 3 the 24 dp font is 72 px and the image 96 px high; the 14 dp suffix becomes 42
    // px.
    int imgHeight = (int) (font1Size / 0.75);

    Paint paint1 = new Paint();
    paint1.setAntiAlias(true);
    paint1.setSubpixelText(true);
    paint1.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/AlibabaPuHuiTi-Medium.ttf"));
    paint1.setStyle(Paint.Style.FILL);
    paint1.setTextSize(font1Size);
    paint1.setColor(color);
    int left1 = (int) paint1.measureText(text);

    float font2Size = convertDipToPix(context, 14);
    font2Size = Math.round(font2Size);
    Paint paint2 = new Paint();
    paint2.setAntiAlias(true);
    paint2.setSubpixelText(true);
    paint2.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/AlibabaPuHuiTi-Medium.ttf"));
    paint2.setStyle(Paint.Style.FILL);
    paint2.setTextSize(font2Size);
    paint2.setColor(color);
    int right2 = (int) paint2.measureText(suffix);

    // Width is the truncated text width plus the truncated suffix width. The suffix is drawn from
    // x = left1 on the text's baseline.
    int width = left1 + right2;
    Bitmap bmp = Bitmap.createBitmap(Math.max(1, width), Math.max(1, imgHeight), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    canvas.drawText(text, 0, font1Size, paint1);
    canvas.drawText(suffix, left1, font1Size, paint2);
    return bmp;
  }

  public static Bitmap drawLabel(Context context, String text, int color) {
    // Single-line label at 16 dp in the regular font, with no margin.
    return textBitMap(context, text, "fonts/AlibabaPuHuiTi-Regular.ttf", 16, color, 0);
  }

  public static Bitmap drawValue(Context context, String text, String suffix, int color) {
    // text is drawn at 26 dp when suffix has text and at 24 dp otherwise. The suffix is always 18 dp
    // and starts where text ends.
    float fontSize1 = convertDipToPix(context, (suffix != null && !suffix.isEmpty()) ? 26 : 24);
    fontSize1 = Math.round(fontSize1);
    // Height follows only the larger font: 26 dp at density 2 is 52 px, giving a 69 px image.
    int imgHeight = (int) (fontSize1 / 0.75);

    Paint paint1 = new Paint();
    paint1.setAntiAlias(true);
    paint1.setSubpixelText(true);
    paint1.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/AlibabaPuHuiTi-Medium.ttf"));
    paint1.setStyle(Paint.Style.FILL);
    paint1.setTextSize(fontSize1);
    paint1.setColor(color);
    // Kept as a float so the suffix starts exactly where the text ends; the bitmap width below
    // truncates it.
    float left1 = paint1.measureText(text);

    float font2Size = convertDipToPix(context, 18);
    font2Size = Math.round(font2Size);

    Paint paint2 = new Paint();
    paint2.setAntiAlias(true);
    paint2.setSubpixelText(true);
    paint2.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/AlibabaPuHuiTi-Medium.ttf"));
    paint2.setStyle(Paint.Style.FILL);
    paint2.setTextSize(font2Size);
    paint2.setColor(color);
    // A null suffix is drawn as nothing, like an empty one.
    suffix = suffix != null ? suffix : "";
    int right2 = (int) paint2.measureText(suffix);
    int width = (int) left1 + right2;
    Bitmap bmp = Bitmap.createBitmap(Math.max(1, width), Math.max(1, imgHeight), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    canvas.drawText(text, 0, fontSize1, paint1);
    canvas.drawText(suffix, left1, fontSize1, paint2);
    return bmp;
  }

  /* Date */

  public static boolean isSameDay(Date d1, Date d2) {
    // Both dates are read in the default time zone, and the days match when day of year and year
    // are equal.
    Calendar cal1 = Calendar.getInstance();
    Calendar cal2 = Calendar.getInstance();
    cal1.setTime(d1);
    cal2.setTime(d2);
    return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
      cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
  }

  public static Date toDayBegin(Date date) {
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date);
    cal1.set(Calendar.HOUR_OF_DAY, 0);
    cal1.set(Calendar.MINUTE, 0);
    cal1.set(Calendar.SECOND, 0);
    cal1.set(Calendar.MILLISECOND, 0);
    return cal1.getTime();
  }

  public static Date toDayEnd(Date date) {
    // Returns the last millisecond of the day, 23:59:59.999 of date.
    date = toDayBegin(date);
    date = toNextDay(date);
    date = new Date(date.getTime() - 1);
    return date;
  }

  public static Date toNextDay(Date date) {
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date);
    // Calendar adds a calendar day, so across a daylight-saving change the result keeps the clock
    // time rather than adding exactly 24 h.
    cal1.add(Calendar.DAY_OF_MONTH, 1);
    return cal1.getTime();
  }

  public static Date toMonthBegin(Date date) {
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date);
    cal1.set(Calendar.DAY_OF_MONTH, 1);
    date = cal1.getTime();
    return toDayBegin(date);
  }

  public static Date toMonthEnd(Date date) {
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date);
    // Moving a month first and then to its day 1 avoids overflow on long months. For example, 31
    // Jan goes to Feb 28 or 29, then Feb 1 00:00, and one millisecond less is 31 Jan 23:59:59.999.
    cal1.add(Calendar.MONTH, 1);
    cal1.set(Calendar.DAY_OF_MONTH, 1);
    date = toDayBegin(cal1.getTime());
    return new Date(date.getTime() - 1);
  }

  public static Date addDays(Date date, int count) {
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date);
    cal1.add(Calendar.DAY_OF_MONTH, count);
    return cal1.getTime();
  }

  public static Date addMonths(Date date, int count) {
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date);
    cal1.add(Calendar.MONTH, count);
    return cal1.getTime();
  }

  public static int deltaDayCount(Date d1, Date d2) {
    d1 = WidgetHelper.toDayBegin(d1);
    d2 = WidgetHelper.toDayBegin(d2);
    // Positive when d1 is the later day. Rounding absorbs 23 h and 25 h days around
    // daylight-saving changes: 23 h divided by 24 h is about 0.96, which rounds to 1.
    double delta = d1.getTime() - d2.getTime();
    return (int) Math.round(delta / (1000 * 60 * 60 * 24));
  }

  /* Utils */

  public static int getColorSafe(final Map<String, String> map, final String key) {
    // The default #00FFFFFF is fully transparent.
    return getColorSafe(map, key, "#00FFFFFF");
  }

  public static int getColorSafe(final Map<String, String> map, final String key, final String defaultColor) {
    // A null default string becomes 0, which is also transparent.
    return getColorSafe(map, key, defaultColor != null ? Color.parseColor(defaultColor) : 0);
  }

  public static int getColorSafe(final Map<String, String> map, final String key, final int defaultColor) {
    if (map == null) {
      return defaultColor;
    }
    // A null map, a missing key or a value Color.parseColor rejects all give the default.
    try {
      String v = map.get(key);
      if (v == null) {
        return defaultColor;
      }
      return Color.parseColor(v);
    } catch (Exception ex) {
      return defaultColor;
    }
  }
}
