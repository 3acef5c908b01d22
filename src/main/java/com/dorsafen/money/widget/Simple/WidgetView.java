package com.dorsafen.money.widget.Simple;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.dorsafen.money.MainActivity;
import com.dorsafen.money.R;
import com.dorsafen.money.widget.WidgetConfigurationActivity;
import com.dorsafen.money.widget.WidgetDataLoader;
import com.dorsafen.money.widget.WidgetHelper;
import com.dorsafen.money.widget.data.WidgetConfiguration;
import com.dorsafen.money.widget.data.WidgetData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class WidgetView {
    /**
     * From Android 12 (S) on, a PendingIntent must state its mutability, so FLAG_MUTABLE is added
     * there; FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new extras.
     */
    private static final int pendingIntentFlag;
    static {
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag |= PendingIntent.FLAG_MUTABLE;
        }
        pendingIntentFlag = flag;
    }

    private final Context mContext;
    private final int mAppWidgetId;
    private final WidgetDataLoader mDataLoader;
    /**
     * These formatters are per instance; SimpleDateFormat is not thread-safe, and views are built
     * on background threads.
     */
    private final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MM", Locale.getDefault());
    private final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy", Locale.getDefault());
    private RemoteViews mViews;
    /**
     * Starts as the constructor argument; buildViews overwrites it when the loaded status carries
     * its own value.
     */
    private long mRandomValue;

    public WidgetView(Context context, int appWidgetId, long randomValue) {
        mContext = context;
        mAppWidgetId = appWidgetId;
        mDataLoader = new WidgetDataLoader(appWidgetId);
        mRandomValue = randomValue;
        try {
            // Must run before buildViews, which reads the loader's data and configuration.
            mDataLoader.loadData(context);
            buildViews();
        } catch (Exception e) {
            Log.e("Widget", "load data error", e);
        }
    }

    public RemoteViews getViews() {
        return mViews;
    }

    private void buildViews() {
        // Construct a RemoteViews item based on the app widget layout XML file.
        if (mViews == null) {
            // Created only once, so calling buildViews again updates the same RemoteViews.
            mViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_main);
        }

        final WidgetData data = mDataLoader.getWidgetData();
        if (data == null) {
            Log.e("Widget", "no data");
        }
        // This one timestamp feeds both the header date fallback and the time parameter of the
        // jump URI.
        final long now = new Date().getTime();
        Date date = new Date(now);
        if (data != null) {
            // With data, the displayed month comes from the data's anchor logic applied to the
            // current date rather than from today directly.
            date = data.getAnchorDateWithMonthStart(date);
            if (data.getStatus().getRandomValue() != null) {
                mRandomValue = data.getStatus().getRandomValue();
            }
        }
        WidgetConfiguration configuration = mDataLoader.getWidgetConfiguration();
        if (configuration == null) {
            // A default configuration stands in for a missing one, so the getters below never run
            // on null.
            configuration = new WidgetConfiguration();
        }
        Map<String, String> style = null;
        if (data != null) {
            style = data.getStyle();
        }
        Map<String, String> widgetStyle = configuration.getStyle();
        // Configuration style wins on key clashes: data {"frame":"#000000"} plus config
        // {"frame":"#FFFFFF"} yields "#FFFFFF". putAll writes into the map returned by
        // data.getStyle().
        if (style == null) {
            style = widgetStyle;
        } else if (widgetStyle != null) {
            style.putAll(widgetStyle);
        }

        if (style != null) {
            // border
            WidgetHelper.tintColor(mViews, R.id.top_background, WidgetHelper.getColorSafe(style, "topBackground", Color.parseColor("#EFF2FA")));
            WidgetHelper.tintColor(mViews, R.id.bottom_background, WidgetHelper.getColorSafe(style, "bottomBackground", Color.parseColor("#FFFFFF")));
            // The fallback "#00ffffff" has alpha 00, so the frame stays invisible unless the style
            // sets "frame".
            WidgetHelper.tintColor(mViews, R.id.frame_border, WidgetHelper.getColorSafe(style, "frame", Color.parseColor("#00ffffff")));
            mViews.setInt(R.id.frame_line,"setBackgroundColor", WidgetHelper.getColorSafe(style, "frame", Color.parseColor("#00ffffff")));
        }

        // home icon
        if (style != null) {
            String iconRes = style.get("homeIconBG");
            String iconResFG = style.get("homeIconFG");
            // The white icon variants replace the defaults only for the white theme with
            // transparent transparency, and only for keys that are present.
            if ("white".equals(configuration.getTheme()) && "transparent".equals(configuration.getTransparency())) {
                // white background custom icon
                if (style.get("whiteHomeIconBG") != null) {
                    iconRes = style.get("whiteHomeIconBG");
                }
                if (style.get("whiteHomeIconFG") != null) {
                    iconResFG = style.get("whiteHomeIconFG");
                }
            }
            // A missing icon key hides that image view instead of leaving a stale image.
            if (iconRes != null) {
                mViews.setViewVisibility(R.id.home_icon_bg, View.VISIBLE);
                mViews.setImageViewResource(R.id.home_icon_bg, WidgetHelper.loadResource(mContext, iconRes));
            } else {
                mViews.setViewVisibility(R.id.home_icon_bg, View.GONE);
            }

            if (iconResFG != null) {
                mViews.setViewVisibility(R.id.home_icon_fg, View.VISIBLE);
                mViews.setImageViewResource(R.id.home_icon_fg, WidgetHelper.loadResource(mContext, iconResFG));
            } else {
                mViews.setViewVisibility(R.id.home_icon_fg, View.GONE);
            }

            final Intent configIntent = new Intent(mContext, WidgetConfigurationActivity.class);
            // Appending the widget id to the action makes each widget's intent unequal; extras are
            // not part of intent equality, so with the shared request code 100 and
            // FLAG_UPDATE_CURRENT, widgets would otherwise share one PendingIntent carrying the
            // last widget id.
            configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE + Integer.toString(mAppWidgetId));
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final PendingIntent configPendingIntent = PendingIntent.getActivity(mContext, 100, configIntent, pendingIntentFlag);
            mViews.setOnClickPendingIntent(R.id.home_icon_bg, configPendingIntent);
            mViews.setOnClickPendingIntent(R.id.home_icon_fg, configPendingIntent);
        }

        // click intent
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The URI carries the configured jump type and the render's millisecond timestamp; request
        // code 101 keeps this PendingIntent apart from the configuration one (100).
        intent.setData(Uri.parse(String.format("widget://jump?type=%s&time=%d",
                configuration.getJumpAction(), now)));
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 101, intent, pendingIntentFlag);
        mViews.setOnClickPendingIntent(R.id.widget_main, pendingIntent);

        // The header is drawn as a bitmap: month as "MM" and year as "/yyyy", colored by the
        // "date" style key.
        if (data != null && style != null) {
            // date
            mViews.setImageViewBitmap(R.id.header_date, WidgetHelper.drawHeader(mContext,
                    MONTH_FORMAT.format(date), "/" + YEAR_FORMAT.format(date), WidgetHelper.getColorSafe(style, "date", Color.parseColor("#3C485B"))));

            // field 1
            Map<String, String> fieldMap = WidgetConfiguration.WidgetViewFieldMap.get(configuration.getViewField1());
            // An unknown field key leaves label_1 and value_1 untouched.
            if (fieldMap != null) {
                // name
                mViews.setImageViewBitmap(R.id.label_1, WidgetHelper.drawLabel(mContext, fieldMap.get("name"), WidgetHelper.getColorSafe(style, "label", Color.parseColor("#8293AE"))));
                // amount
                String[] fieldValue = data.getFieldValue(configuration.getViewField1());
                // The field's type names the style key used to color the value.
                String fieldType = fieldMap.get("type");
                if ("budget".equals(fieldType)) {
                    String firstPart = fieldValue.length > 0 ? fieldValue[0] : "";
                    // A budget value beginning with "-" switches to the "overBudget" color:
                    // "-12.50" is colored by style "overBudget", or "#3C9795" if that key is
                    // missing.
                    if (firstPart.startsWith("-")) {
                        fieldType = "overBudget";
                    }
                }
                mViews.setImageViewBitmap(R.id.value_1, WidgetHelper.drawValue(mContext,
                        fieldValue.length > 0?fieldValue[0]:"", fieldValue.length > 1?fieldValue[1]:"",
                        WidgetHelper.getColorSafe(style, fieldType, Color.parseColor("#3C9795"))));
            }

            // field 2
            fieldMap = WidgetConfiguration.WidgetViewFieldMap.get(configuration.getViewField2());
            // Same steps as field 1 for the second slot, with "#E56666" as the value color
            // fallback.
            if (fieldMap != null) {
                // name
                mViews.setImageViewBitmap(R.id.label_2, WidgetHelper.drawLabel(mContext, fieldMap.get("name"), WidgetHelper.getColorSafe(style, "label", Color.parseColor("#8293AE"))));
                // amount
                String[] fieldValue = data.getFieldValue(configuration.getViewField2());
                String fieldType = fieldMap.get("type");
                if ("budget".equals(fieldType)) {
                    String firstPart = fieldValue.length > 0 ? fieldValue[0] : "";
                    if (firstPart.startsWith("-")) {
                        fieldType = "overBudget";
                    }
                }
                mViews.setImageViewBitmap(R.id.value_2, WidgetHelper.drawValue(mContext,
                        fieldValue.length > 0?fieldValue[0]:"", fieldValue.length > 1?fieldValue[1]:"",
                        WidgetHelper.getColorSafe(style, fieldType, Color.parseColor("#E56666"))));
            }
        }
    }
}
