/*
 * Builds the RemoteViews for one elongated widget instance from its loaded data and configuration,
 * all within the constructor. The constructor loads data through a per-widget WidgetDataLoader and
 * then calls buildViews. buildViews merges the data and configuration style maps, tints
 * backgrounds, draws the header date, three value fields and two button labels as bitmaps, and
 * wires the click targets. getViews returns the result. If loading or building throws, the error
 * is logged, and getViews can return null or a partly built RemoteViews.
 */
package com.dorsafen.money.widget.Elongated;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WidgetElongatedView {
    /**
     * From Android S on, a PendingIntent must declare its mutability, so FLAG_MUTABLE is added
     * there. Older releases get FLAG_UPDATE_CURRENT alone, which replaces the extras of an
     * existing matching PendingIntent.
     */
    private static final int pendingIntentFlag =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S ?
                    PendingIntent.FLAG_UPDATE_CURRENT :
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

    /**
     * These formatters belong to each instance because SimpleDateFormat keeps mutable state. They
     * produce the two-digit month and four-digit year drawn in the header.
     */
    private final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MM", Locale.getDefault());
    private final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy", Locale.getDefault());

    private final Context mContext;
    private final int mAppWidgetId;
    private RemoteViews mViews;
    private final WidgetDataLoader mDataLoader;
    private long mRandomValue;
    /**
     * The constructor never throws. Any failure in loadData or buildViews is only logged, and
     * mViews stays null if the failure came before the RemoteViews was created.
     */
    public WidgetElongatedView(Context context, int appWidgetId, long randomValue) {
        this.mContext = context;
        this.mAppWidgetId = appWidgetId;
        this.mDataLoader = new WidgetDataLoader(appWidgetId);
        this.mRandomValue = randomValue;
        try {
            this.mDataLoader.loadData(context);
            this.buildViews();
        }catch (Exception e) {
            Log.e("Widget", "load data error", e);
        }
    }

    public RemoteViews getViews() {
        return this.mViews;
    }

    private void buildViews() {
        // The layout is created only on the first call, so a repeated call would restyle the same
        // RemoteViews.
        if (this.mViews == null) {
            this.mViews = new RemoteViews(this.mContext.getPackageName(), R.layout.widget_elongated_main);
        }

        WidgetData widgetData = this.mDataLoader.getWidgetData();

        // Missing data is only logged. The header and value fields are skipped below, but icons
        // from the configuration style, click targets and buttons are still set.
        if (widgetData == null) {
            Log.e("Widget", "no data");
        }

        long currentTime = new Date().getTime();

        // Without data the header uses the current time. With data, the anchor comes from
        // getAnchorDateWithMonthStart, seeded with the current time.
        Date anchorDate = new Date(currentTime);
        if (widgetData != null) {
            anchorDate = widgetData.getAnchorDateWithMonthStart(anchorDate);
            // A random value stored in the data status overrides the one the provider passed in.
            if (widgetData.getStatus().getRandomValue() != null) {
                this.mRandomValue = widgetData.getStatus().getRandomValue();
            }
        }

        WidgetConfiguration widgetConfiguration = this.mDataLoader.getWidgetConfiguration();
        // A missing configuration becomes a default WidgetConfiguration, so the getters below are
        // never called on null.
        if (widgetConfiguration == null) {
            widgetConfiguration = new WidgetConfiguration();
        }

        Map<String, String> style = null;

        if (widgetData != null) {
            style = widgetData.getStyle();
        }


        Map<String, String> configurationStyle = widgetConfiguration.getStyle();

        // Configuration entries override data entries that share a key. If the data has no style,
        // the configuration style is used as it is; if that is also null, the tint and icon blocks
        // are skipped.
        if (style == null) {
            style = configurationStyle;
        }else if (configurationStyle != null) {
            style.putAll(configurationStyle);
        }

        if (style != null) {
            WidgetHelper.tintColor(this.mViews, R.id.top_background, WidgetHelper.getColorSafe(style, "topBackground", Color.parseColor("#EFF2FA")));
            WidgetHelper.tintColor(this.mViews, R.id.bottom_background, WidgetHelper.getColorSafe(style, "bottomBackground", Color.parseColor("#FFFFFF")));

            // One frame color both tints the border and fills the line, so the two always match.
            // The ARGB fallback has a zero alpha, so an unset frame draws nothing visible.
            WidgetHelper.tintColor(this.mViews, R.id.frame_border, WidgetHelper.getColorSafe(style, "frame", Color.parseColor("#00ffffff")));
            this.mViews.setInt(R.id.frame_line, "setBackgroundColor", WidgetHelper.getColorSafe(style, "frame", Color.parseColor("#00ffffff")));
        }

        if (style != null) {
            String bgResource = style.get("homeIconBG");
            String fgResource = style.get("homeIconFG");
            // Only the white theme combined with transparent transparency swaps in the white icon
            // variants. Each variant is swapped separately and only when its key is present;
            // otherwise the normal icon stays.
            if ("white".equals(widgetConfiguration.getTheme()) && "transparent".equals(widgetConfiguration.getTransparency())) {
                if (style.get("whiteHomeIconBG") != null) {
                    bgResource = style.get("whiteHomeIconBG");
                }

                if (style.get("whiteHomeIconFG") != null) {
                    fgResource = style.get("whiteHomeIconFG");
                }
            }

            // An icon with no resource name is hidden with GONE rather than left showing an
            // earlier image.
            if (bgResource != null) {
                this.mViews.setViewVisibility(R.id.home_icon_bg, View.VISIBLE);
                this.mViews.setImageViewResource(R.id.home_icon_bg, WidgetHelper.loadResource(this.mContext, bgResource));
            }else {
                this.mViews.setViewVisibility(R.id.home_icon_bg, View.GONE);
            }

            if (fgResource != null) {
                this.mViews.setViewVisibility(R.id.home_icon_fg, View.VISIBLE);
                this.mViews.setImageViewResource(R.id.home_icon_fg, WidgetHelper.loadResource(this.mContext, fgResource));
            }else {
                this.mViews.setViewVisibility(R.id.home_icon_fg, View.GONE);
            }

            Intent configIntent = new Intent(this.mContext, WidgetConfigurationActivity.class);
            // Appending the widget id makes each widget's configure intent differ under
            // Intent.filterEquals, which ignores extras. Without it, every widget would share
            // request code 100, resolve to one PendingIntent, and have its EXTRA_APPWIDGET_ID
            // replaced by FLAG_UPDATE_CURRENT.
            configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE + Integer.toString(this.mAppWidgetId));
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.mAppWidgetId);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from outside an
            // activity context.
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingConfigIntent = PendingIntent.getActivity(this.mContext, 100, configIntent, pendingIntentFlag);

            this.mViews.setOnClickPendingIntent(R.id.home_icon_bg, pendingConfigIntent);
            this.mViews.setOnClickPendingIntent(R.id.home_icon_fg, pendingConfigIntent);
        }

        Intent defaultIntent = new Intent(this.mContext, MainActivity.class);
        defaultIntent.setAction(Intent.ACTION_VIEW);
        defaultIntent.setData(Uri.parse(String.format("widget://jump?type=%s&time=%d", widgetConfiguration.getJumpAction(), currentTime)));
        PendingIntent defaultPendingIntent = PendingIntent.getActivity(this.mContext, 101, defaultIntent, pendingIntentFlag);

        // The root layout is the fallback tap target; the icons and buttons set their own
        // PendingIntents on child views.
        this.mViews.setOnClickPendingIntent(R.id.widget_elongated_main, defaultPendingIntent);

        // The header and field bitmaps need both data and a style map. The three field blocks
        // below differ only in their view ids, the configured field and the fallback value color.
        if (widgetData != null && style != null) {
            // The header is drawn from two strings, the month and then a slash followed by the
            // year, in the style's date color.
            this.mViews.setImageViewBitmap(R.id.header_date, WidgetHelper.drawHeader(this.mContext, MONTH_FORMAT.format(anchorDate), "/" + YEAR_FORMAT.format(anchorDate),WidgetHelper.getColorSafe(style, "date", Color.parseColor("#3C485B"))));

            //field 1
            Map<String, String> viewField = WidgetConfiguration.WidgetViewFieldMap.get(widgetConfiguration.getViewField1());
            // A configured field that is missing from WidgetViewFieldMap leaves label_1 and
            // value_1 unchanged.
            if (viewField != null) {
                this.mViews.setImageViewBitmap(R.id.label_1, WidgetHelper.drawLabel(this.mContext, viewField.get("name"), WidgetHelper.getColorSafe(style, "label", Color.parseColor("#8293AE"))));

                // Elements 0 and 1 become the two texts passed to drawValue, and either one
                // becomes an empty string when the array is shorter.
                String[] fieldValue = widgetData.getFieldValue(widgetConfiguration.getViewField1());
                String type = viewField.get("type");
                // The type string is the style key for the value color. A budget whose first value
                // starts with a minus, such as -12.50, looks up overBudget instead of budget.
                if ("budget".equals(type) && fieldValue.length > 0 && fieldValue[0].startsWith("-")) {
                    type = "overBudget"; // special case
                }
                this.mViews.setImageViewBitmap(R.id.value_1, WidgetHelper.drawValue(this.mContext, fieldValue.length > 0 ? fieldValue[0] : "", fieldValue.length > 1 ? fieldValue[1] : "", WidgetHelper.getColorSafe(style, type, Color.parseColor("#3C9795"))));
            }

            // field 2

            viewField = WidgetConfiguration.WidgetViewFieldMap.get(widgetConfiguration.getViewField2());
            // Same steps as field 1, drawn into label_2 and value_2 with a different fallback
            // value color.
            if (viewField != null) {
                this.mViews.setImageViewBitmap(R.id.label_2, WidgetHelper.drawLabel(this.mContext, viewField.get("name"), WidgetHelper.getColorSafe(style, "label", Color.parseColor("#8293AE"))));

                String[] fieldValue = widgetData.getFieldValue(widgetConfiguration.getViewField2());
                String type = viewField.get("type");
                if ("budget".equals(type) && fieldValue.length > 0 && fieldValue[0].startsWith("-")) {
                    type = "overBudget"; // special case
                }
                this.mViews.setImageViewBitmap(R.id.value_2, WidgetHelper.drawValue(this.mContext, fieldValue.length > 0 ? fieldValue[0] : "", fieldValue.length > 1 ? fieldValue[1] : "", WidgetHelper.getColorSafe(style, type, Color.parseColor("#E56666"))));
            }

            // field 3

            viewField = WidgetConfiguration.WidgetViewFieldMap.get(widgetConfiguration.getViewField3());
            // Same steps as field 1, drawn into label_3 and value_3 with its own fallback value
            // color.
            if (viewField != null) {
                this.mViews.setImageViewBitmap(R.id.label_3, WidgetHelper.drawLabel(this.mContext, viewField.get("name"), WidgetHelper.getColorSafe(style, "label", Color.parseColor("#8293AE"))));
                String[] fieldValue = widgetData.getFieldValue(widgetConfiguration.getViewField3());
                String type = viewField.get("type");
                if ("budget".equals(type) && fieldValue.length > 0 && fieldValue[0].startsWith("-")) {
                    type = "overBudget"; // special case
                }
                this.mViews.setImageViewBitmap(R.id.value_3, WidgetHelper.drawValue( this.mContext, fieldValue.length > 0 ? fieldValue[0] : "", fieldValue.length > 1 ? fieldValue[1] : "", WidgetHelper.getColorSafe(style, type, Color.parseColor("#357CBE"))));
            }

        }
        // Button tinting runs regardless of the data and style state, relying on getColorSafe for
        // the fallback colors.
        WidgetHelper.tintColor(this.mViews, R.id.button_1_background, WidgetHelper.getColorSafe(style, "buttonBackground", Color.parseColor("#F8F9FB")));
        WidgetHelper.tintColor(this.mViews, R.id.button_1_border, WidgetHelper.getColorSafe(style, "buttonBorder", Color.parseColor("#EAEFF5")));

        WidgetHelper.tintColor(this.mViews, R.id.button_2_background, WidgetHelper.getColorSafe(style, "buttonBackground", Color.parseColor("#F8F9FB")));
        WidgetHelper.tintColor(this.mViews, R.id.button_2_border, WidgetHelper.getColorSafe(style, "buttonBorder", Color.parseColor("#EAEFF5")));

        // Only action keys found in WidgetButtonActionMap get a label bitmap, drawn at size 16 in
        // the date color; any other key leaves button_text_1 unchanged.
        String buttonText = WidgetConfiguration.WidgetButtonActionMap.get(widgetConfiguration.getButtonAction1());
        if (buttonText != null) {
            this.mViews.setImageViewBitmap(R.id.button_text_1, WidgetHelper.textBitMap(this.mContext, buttonText, "fonts/AlibabaPuHuiTi-Medium.ttf", 16, WidgetHelper.getColorSafe(style, "date", Color.parseColor("#3C485B")), 0));
        }

        buttonText = WidgetConfiguration.WidgetButtonActionMap.get(widgetConfiguration.getButtonAction2());
        if (buttonText != null) {
            this.mViews.setImageViewBitmap(R.id.button_text_2, WidgetHelper.textBitMap(this.mContext, buttonText, "fonts/AlibabaPuHuiTi-Medium.ttf", 16, WidgetHelper.getColorSafe(style, "date", Color.parseColor("#3C485B")), 0));

        }


        // Each button view id maps to its action. The view id also serves as the PendingIntent
        // request code, which keeps the two buttons' intents apart even when their actions are
        // equal.
        Map<Integer, String> actions = new HashMap<>();
        actions.put(R.id.button_1, widgetConfiguration.getButtonAction1());
        actions.put(R.id.button_2, widgetConfiguration.getButtonAction2());

        for (Map.Entry<Integer,String> actionEntry : actions.entrySet()) {
            // A null action sets no click handler on that button in this build.
            if (actionEntry.getValue() == null) {
                continue;
            }
            // The setting action opens the configuration screen the way the home icons do, with
            // the widget id appended to the action for the same reason.
            if ("setting".equals(actionEntry.getValue())) {
                Intent configIntent = new Intent(this.mContext, WidgetConfigurationActivity.class);
                configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE + Integer.toString(this.mAppWidgetId));
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.mAppWidgetId);
                configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pendingConfigIntent = PendingIntent.getActivity(this.mContext, actionEntry.getKey(), configIntent, pendingIntentFlag);

                this.mViews.setOnClickPendingIntent(actionEntry.getKey(), pendingConfigIntent);
            } else if ("refresh".equals(actionEntry.getValue())) {
                Intent intent = new Intent(this.mContext, WidgetElongatedProvider.class);
                intent.setAction(WidgetHelper.ACTION_TASK);
                Bundle extras = new Bundle();
                extras.putString("type", "refresh");
                intent.putExtras(extras);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{this.mAppWidgetId});
                PendingIntent pendingActionIntent = PendingIntent.getBroadcast(this.mContext, actionEntry.getKey(), intent, pendingIntentFlag);
                this.mViews.setOnClickPendingIntent(actionEntry.getKey(), pendingActionIntent);
            }else {
                Intent actionIntent = new Intent(this.mContext, MainActivity.class);
                actionIntent.setAction(Intent.ACTION_VIEW);
                actionIntent.setData(Uri.parse(String.format("widget://button?type=%s&time=%d", actionEntry.getValue(), currentTime)));
                PendingIntent pendingActionIntent = PendingIntent.getActivity(this.mContext, actionEntry.getKey(), actionIntent, pendingIntentFlag);
                this.mViews.setOnClickPendingIntent(actionEntry.getKey(), pendingActionIntent);
            }
        }
    }
}
