/*
 * Reads widget state kept as JSON in the preferences file named in WidgetHelper. There is one
 * shared data entry under the widget key and one configuration per widget id under the key
 * widget-<id>, for example widget-42. An instance loads both for a single id on first use and
 * caches them until clear.
 */
package com.dorsafen.money.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorsafen.money.widget.data.WidgetConfiguration;
import com.dorsafen.money.widget.data.WidgetData;

public class WidgetDataLoader {
  private final int mAppWidgetId;
  private WidgetData mWidgetData = null;
  private WidgetConfiguration mWidgetConfiguration = null;

  public WidgetDataLoader(int appWidgetId) {
    mAppWidgetId = appWidgetId;
  }

  public boolean isLoaded() {
    return mWidgetData != null;
  }

  /**
   * Only the data is reset; the old configuration stays until the next loadData replaces it.
   */
  public void clear() {
    mWidgetData = null;
  }

  public void loadData(Context context) {
    if (this.isLoaded()) {
      return;
    }

    // Load data
    SharedPreferences sharedPref = context.getSharedPreferences(WidgetHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    if (sharedPref != null) {
      String json = sharedPref.getString(WidgetHelper.SHARED_PREFERENCES_WIDGET_KEY, null);
      mWidgetData = new Gson().fromJson(json, WidgetData.class);
      // Gson gives null for a missing entry, so without shared data the configuration is not read
      // either.
      if (mWidgetData == null) {
        // 数据文件还未生成
        return;
      }
    }
    mWidgetConfiguration = getWidgetConfiguration(context, mAppWidgetId);
  }

  public WidgetData getWidgetData() {
    return mWidgetData;
  }

  public WidgetConfiguration getWidgetConfiguration() {
    return mWidgetConfiguration;
  }

  public static WidgetConfiguration getWidgetConfiguration(final Context context, final int appWidgetId) {
    SharedPreferences sharedPref = context.getSharedPreferences(WidgetHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    if (sharedPref != null) {
      String json = sharedPref.getString(WidgetHelper.SHARED_PREFERENCES_WIDGET_KEY + '-' + appWidgetId, null);
      // A configuration that fails to parse is reported as null, the same as an absent one.
      try {
        return new Gson().fromJson(json, WidgetConfiguration.class);
      } catch (Exception ex) {
        return null;
      }
    }
    return null;
  }

  public static boolean saveWidgetConfiguration(final Context context, final int appWidgetId, WidgetConfiguration configuration) {
    SharedPreferences sharedPref = context.getSharedPreferences(WidgetHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    String json = new Gson().toJson(configuration);
    editor.putString(WidgetHelper.SHARED_PREFERENCES_WIDGET_KEY + '-' + appWidgetId, json);
    // commit writes synchronously and returns whether the write succeeded.
    return editor.commit();
  }
}
