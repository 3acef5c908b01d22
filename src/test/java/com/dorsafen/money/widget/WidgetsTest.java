/*
 * Renders the simple and elongated widgets through Robolectric's widget host with native graphics,
 * after writing the stats JSON into the shared preferences the widgets read. Each test places
 * widgets and saves a per-widget configuration. It then triggers a redraw by one of the app's
 * paths: an update intent, reloadTimeline, a task or auto-update broadcast, or the RNWidgetCenter
 * module. Then it waits until the top background shows the theme's colour. Drawn pieces are
 * compared pixel for pixel with bitmaps from the same WidgetHelper drawing methods, and clicks are
 * checked by the intents or broadcasts they send.
 */
package com.dorsafen.money.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dorsafen.money.HostTestBase;
import com.dorsafen.money.MainActivity;
import com.dorsafen.money.R;
import com.dorsafen.money.widget.Elongated.WidgetElongatedProvider;
import com.dorsafen.money.widget.Simple.WidgetProvider;
import com.dorsafen.money.widget.bridge.RNWidgetCenterModule;
import com.dorsafen.money.widget.data.WidgetConfiguration;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The widgets as the home screen shows them, with data written as the JS side writes it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest extends HostTestBase {
    /**
     * Tint of the top background in the white theme; freshly placed widgets show it before any
     * configuration is saved.
     */
    private static final int WHITE_TOP = 0xFFEFF2FA;
    /**
     * Tint of the top background in the dark theme, the sign that a saved dark configuration has
     * been drawn.
     */
    private static final int DARK_TOP = 0xFF113248;
    /**
     * Current month key, so the stats below always fall in the month the widget shows.
     */
    private static final String MONTH = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());
    /**
     * Stats keyed by month for three fields; the assertions expect 123456 to be drawn as 12 and
     * .35, and -5000 as -0 and .50.
     */
    private static final String DATA = "{\"stats\":{"
            + "\"monthRemain\":{\"type\":\"month\",\"formatter\":\"yyyy-MM\",\"data\":{\"" + MONTH + "\":123456}},"
            + "\"monthIncome\":{\"type\":\"month\",\"formatter\":\"yyyy-MM\",\"data\":{\"" + MONTH + "\":200000}},"
            + "\"remainBudget\":{\"type\":\"remainBudget\",\"period\":\"month\",\"formatter\":\"yyyy-MM\",\"data\":{\"" + MONTH + "\":-5000}}},"
            + "\"status\":{},\"monthStart\":1}";

    private AppWidgetManager manager;
    private ShadowAppWidgetManager widgets;

    @Before
    public void storeData() {
        manager = AppWidgetManager.getInstance(app);
        widgets = shadowOf(manager);
        // commit writes synchronously, so the data is stored before any widget is placed.
        app.getSharedPreferences(WidgetHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(WidgetHelper.SHARED_PREFERENCES_WIDGET_KEY, DATA).commit();
    }

    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = widgets.createWidget(provider, layout);
        // Every new widget starts in the white theme, so this waits for its first drawing to
        // finish.
        waitForTop(id, WHITE_TOP);
        return id;
    }

    private void configure(int id, String theme, String field1, String field2, String button1, String button2) {
        WidgetConfiguration configuration = new WidgetConfiguration();
        configuration.setTheme(theme);
        configuration.setViewField1(field1);
        configuration.setViewField2(field2);
        configuration.setJumpAction("Bill");
        configuration.setButtonAction1(button1);
        configuration.setButtonAction2(button2);
        // Saving must succeed, or the later waits for the theme colour would only time out.
        assertTrue(WidgetDataLoader.saveWidgetConfiguration(app, id, configuration));
    }

    /** Waits until the widget's top shows the colour and the providers' drawing threads have ended. */
    private View waitForTop(int id, int color) {
        waitFor("widget " + id + " drawn", () -> {
            ImageView top = widgets.getViewFor(id).findViewById(R.id.top_background);
            // Thread classes are matched by name prefix, so any thread subclass from the widget
            // packages counts as still drawing.
            return top.getColorFilter() != null && ((PorterDuffColorFilter) top.getColorFilter()).getColor() == color
                    && Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(thread -> thread.getClass().getName().startsWith("com.dorsafen.money.widget."));
        });
        return widgets.getViewFor(id);
    }

    private static Bitmap bitmap(View widget, int viewId) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) widget.findViewById(viewId)).getDrawable();
        // Null when the ImageView holds no drawable, as for fields that were not drawn.
        return drawable == null ? null : drawable.getBitmap();
    }

    private Intent click(View widget, int viewId) {
        widget.findViewById(viewId).performClick();
        // Idling lets the pending intent behind the click start its activity;
        // getNextStartedActivity then returns that intent and removes it from the queue.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void simpleWidgetDrawsTheChosenFieldsInTheThemeColoursAndOpensTheApp() {
        int id = place(WidgetProvider.class, R.layout.widget_main);
        configure(id, "dark", "monthRemain", "remainBudget", null, null);
        // the home screen's update, delivered to this widget's provider alone
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // Waiting for the dark tint shows that the update redrew the widget with the saved
        // configuration.
        View view = waitForTop(id, DARK_TOP);

        Date now = new Date();
        String month = new SimpleDateFormat("MM", Locale.getDefault()).format(now);
        String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(now);
        // The header shows the month number, then "/" and the year, in white for the dark theme.
        assertTrue(WidgetHelper.drawHeader(app, month, "/" + year, Color.WHITE).sameAs(bitmap(view, R.id.header_date)));
        assertTrue(WidgetHelper.drawLabel(app, "月结余", Color.WHITE).sameAs(bitmap(view, R.id.label_1)));
        // Field 1 is monthRemain: its stored 123456 appears as 12 and .35 in #357CBE.
        assertTrue(WidgetHelper.drawValue(app, "12", ".35", Color.parseColor("#357CBE")).sameAs(bitmap(view, R.id.value_1)));
        assertTrue(WidgetHelper.drawLabel(app, "剩余预算", Color.WHITE).sameAs(bitmap(view, R.id.label_2)));
        // below zero, the budget takes the overBudget colour, which the dark opaque theme leaves to the default
        assertTrue(WidgetHelper.drawValue(app, "-0", ".50", Color.parseColor("#E56666")).sameAs(bitmap(view, R.id.value_2)));
        // a value with no suffix is drawn as with an empty one
        assertTrue(WidgetHelper.drawValue(app, "-", null, Color.RED).sameAs(WidgetHelper.drawValue(app, "-", "", Color.RED)));

        Intent open = click(view, R.id.widget_main);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The jump link carries the configured jump action followed by a time parameter.
        assertTrue(open.getDataString().startsWith("widget://jump?type=Bill&time="));
        // The icon background opens the configuration screen for this same widget id.
        Intent settings = click(view, R.id.home_icon_bg);
        assertEquals(WidgetConfigurationActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void elongatedWidgetButtonsOpenTheAppTheSettingsOrRefresh() {
        int id = place(WidgetElongatedProvider.class, R.layout.widget_elongated_main);
        View view = widgets.getViewFor(id);
        // Before any configuration, the elongated widget already shows monthRemain's value in its
        // third slot. Its first button carries a text bitmap drawn with the font at that assets
        // path, at size 16.
        assertTrue(WidgetHelper.drawValue(app, "12", ".35", Color.parseColor("#357CBE")).sameAs(bitmap(view, R.id.value_3)));
        assertTrue(WidgetHelper.textBitMap(app, "记收入", "fonts/AlibabaPuHuiTi-Medium.ttf", 16, Color.parseColor("#3C485B"), 0)
                .sameAs(bitmap(view, R.id.button_text_1)));
        assertTrue(click(view, R.id.button_1).getDataString().startsWith("widget://button?type=income&time="));

        configure(id, "dark", "monthIncome", "monthRemain", "setting", "refresh");
        // reloadTimeline redraws this one widget with the saved configuration.
        WidgetHelper.reloadTimeline(app, id);
        view = waitForTop(id, DARK_TOP);
        // With the button actions setting and refresh, button 1 now opens the configuration screen
        // for this id.
        Intent settings = click(view, R.id.button_1);
        assertEquals(WidgetConfigurationActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        view.findViewById(R.id.button_2).performClick();
        // The refresh button sends a broadcast rather than starting an activity; the newest
        // broadcast is the last one in the list.
        Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(WidgetHelper.ACTION_TASK, refresh.getAction());
        assertEquals("refresh", refresh.getStringExtra("type"));
    }

    @Test
    public void taskBroadcastRedrawsAndStartsWidgetTaskWithItsExtras() {
        int id = place(WidgetElongatedProvider.class, R.layout.widget_elongated_main);
        configure(id, "dark", "monthIncome", "monthRemain", "income", "outcome");
        // The extras travel as WidgetTask data, and count stays the int 3.
        app.sendBroadcast(new Intent(app, WidgetElongatedProvider.class).setAction(WidgetHelper.ACTION_TASK)
                .putExtra("type", "refresh").putExtra("count", 3));
        waitForTop(id, DARK_TOP);
        // Exactly one WidgetTask: the single broadcast starts one task as well as redrawing the
        // widget.
        waitFor("WidgetTask", () -> startedTasks().size() == 1);
        HeadlessJsTaskConfig task = startedTasks().get(0);
        assertEquals("WidgetTask", task.getTaskKey());
        assertEquals("refresh", task.getData().toHashMap().get("type"));
        assertEquals(3, task.getData().toHashMap().get("count"));
    }

    @Test
    public void autoUpdateRedrawsEveryPlacedWidgetOfTheProvider() {
        int first = place(WidgetProvider.class, R.layout.widget_main);
        int second = place(WidgetProvider.class, R.layout.widget_main);
        configure(first, "dark", "monthIncome", "monthRemain", null, null);
        configure(second, "dark", "monthIncome", "monthRemain", null, null);
        // The broadcast goes to the provider class without widget ids, yet both placed widgets
        // must turn dark.
        app.sendBroadcast(new Intent(app, WidgetProvider.class).setAction(WidgetHelper.ACTION_AUTO_UPDATE));
        waitForTop(first, DARK_TOP);
        waitForTop(second, DARK_TOP);
    }

    @Test
    public void widgetCenterModuleRedrawsWidgetsForTheJsSide() {
        int simple = place(WidgetProvider.class, R.layout.widget_main);
        int elongated = place(WidgetElongatedProvider.class, R.layout.widget_elongated_main);
        RNWidgetCenterModule module = (RNWidgetCenterModule) reactContext().getNativeModule("RNWidgetCenter");

        configure(simple, "dark", "monthIncome", "monthRemain", null, null);
        configure(elongated, "dark", "monthIncome", "monthRemain", null, null);
        JsPromise all = new JsPromise();
        // Each module method resolves its promise with true; the waits after it show that the
        // redraw actually happened.
        module.reloadAllTimelines(all);
        assertEquals(true, all.await().value);
        waitForTop(simple, DARK_TOP);
        waitForTop(elongated, DARK_TOP);

        // Switching a widget back to white between calls makes each redraw visible as a colour
        // change.
        configure(elongated, "white", "monthIncome", "monthRemain", null, null);
        JsPromise one = new JsPromise();
        module.reloadTimeline(elongated, one);
        assertEquals(true, one.await().value);
        waitForTop(elongated, WHITE_TOP);

        configure(simple, "white", "monthIncome", "monthRemain", null, null);
        JsPromise broadcast = new JsPromise();
        // sendUpdateBroadcast also redraws the simple widget, here turning it white.
        module.sendUpdateBroadcast(broadcast);
        assertEquals(true, broadcast.await().value);
        waitForTop(simple, WHITE_TOP);
    }

    /** The tinted outline view, drawn at 120 x 60: clear inside, the colour on its left edge. */
    private static void assertOutline(View widget, int viewId, int color) {
        View outline = widget.findViewById(viewId);
        // The view is given an exact size and position here, since drawing needs a laid-out view.
        outline.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        outline.layout(0, 0, 120, 60);
        Bitmap drawn = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        outline.draw(new Canvas(drawn));
        // Pixel (60, 30) is the centre and must be clear; (0, 30) lies on the left edge, where the
        // outline colour shows.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(60, 30));
        assertEquals(color, drawn.getPixel(0, 30));
    }

    @Test
    public void transparentThemesDrawTheFrameAndButtonBordersAsOutlines() {
        int simple = place(WidgetProvider.class, R.layout.widget_main);
        int elongated = place(WidgetElongatedProvider.class, R.layout.widget_elongated_main);
        for (int id : new int[]{simple, elongated}) {
            WidgetConfiguration configuration = new WidgetConfiguration();
            configuration.setTheme("dark");
            // The transparent setting together with the dark theme turns the frame and button
            // borders into outlines.
            configuration.setTransparency("transparent");
            assertTrue(WidgetDataLoader.saveWidgetConfiguration(app, id, configuration));
        }
        WidgetHelper.reloadAllTimelines(app);
        // The simple widget's frame border and the elongated widget's first button border share
        // the same outline colour.
        assertOutline(waitForTop(simple, DARK_TOP), R.id.frame_border, 0xFF1F3048);
        assertOutline(waitForTop(elongated, DARK_TOP), R.id.button_1_border, 0xFF1F3048);
    }

    @Test
    public void withNoDataStoredTheWidgetIsDrawnWithoutFields() {
        // Clearing removes the stats JSON written in storeData, so the widget has no values to
        // show.
        app.getSharedPreferences(WidgetHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        View view = widgets.getViewFor(place(WidgetProvider.class, R.layout.widget_main));
        // The top still turns white, but the header and value views get no bitmap.
        assertNull(bitmap(view, R.id.header_date));
        assertNull(bitmap(view, R.id.value_1));
    }
}
