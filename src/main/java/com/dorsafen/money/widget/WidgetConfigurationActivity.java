/*
 * Runs a React Native screen named WidgetConfigurationView for configuring one home-screen widget.
 * onCreate reads the widget id from the launching intent and sets RESULT_OK with that id. The
 * nested delegate passes the same id and the widget provider's short class name to the component
 * as launch props.
 */
package com.dorsafen.money.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.github.xubo.statusbarutils.StatusBarUtils;

public class WidgetConfigurationActivity extends ReactActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      StatusBarUtils.setStatusBarTransparenLight(this);
    } catch (Exception ex) {
      Log.e("WidgetConfig", "setStatusBarError", ex);
    }
    Bundle extras = getIntent().getExtras();
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    if (extras != null) {
      appWidgetId = extras.getInt(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID);
      // An intent with extras but no valid id ends the activity; finish does not return, so the
      // result below is still set.
      if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
        finish();
      }
    }
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    setResult(RESULT_OK, resultValue);
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new WidgetActivityDelegate(this, getMainComponentName());
  }

  @Override
  protected String getMainComponentName() {
    return "WidgetConfigurationView";
  }

  /**
   * Builds the initial props from the launching intent. When the intent has no extras they stay
   * null and the component starts without launch props.
   */
  public static class WidgetActivityDelegate extends ReactActivityDelegate {
    private final Activity mActivity;
    private Bundle mInitialProps = null;

    public WidgetActivityDelegate(Activity activity, String mainComponentName) {
      super(activity, mainComponentName);
      this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      Bundle extras = mActivity.getIntent().getExtras();
      if (extras != null) {
        int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID);
        mInitialProps = new Bundle();
        mInitialProps.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(mActivity).getAppWidgetInfo(appWidgetId);
        // getShortClassName drops a leading package prefix that matches the app package, so the
        // result can start with a dot. An id with no placed widget has no info and no name.
        String providerName = info != null ? info.provider.getShortClassName() : null;
        mInitialProps.putString("providerName", providerName);
      }
      // super.onCreate starts the React app, which reads getLaunchOptions, so mInitialProps must
      // be filled before this call.
      super.onCreate(savedInstanceState);
    }

    @Override
    protected Bundle getLaunchOptions() {
      return mInitialProps;
    }
  }

}
