/*
 * Checks how WidgetData turns stored JSON stats into the strings a widget shows, along with the
 * money, style and colour helpers behind them. Each test builds JSON text with the small helpers
 * below and parses it with Gson into WidgetData or WidgetConfiguration. It then compares the
 * string arrays that getFieldValue or Stat.getMoneyParts return. Every date comes from today's
 * date, so the stored keys match on whatever day the tests run.
 */
package com.dorsafen.money.widget.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import com.dorsafen.money.widget.WidgetHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;

/** The rules under the widget fields. */
@RunWith(RobolectricTestRunner.class)
public class WidgetDataTest {
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * Formats date with a stat's own formatter pattern, which gives the same key its data map
     * uses; for example, yyyy-MM on 2026-02-10 gives 2026-02.
     */
    private static String key(String pattern, LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * Builds one stat whose data holds a single value under the key for date. Types starting with
     * remain get period day, and other types use their own name as the period. extra is appended
     * raw, so it must be empty or start with a comma.
     */
    private static String stat(String type, String formatter, LocalDate date, long value, String extra) {
        return String.format("{\"type\":\"%s\",\"period\":\"%s\",\"formatter\":\"%s\",\"data\":{\"%s\":%d}%s}",
                type, type.startsWith("remain") ? "day" : type, formatter, key(formatter, date), value, extra);
    }

    /**
     * Wraps comma-joined name:stat pairs and monthStart into the WidgetData JSON shape.
     */
    private static WidgetData data(int monthStart, String stats) {
        return new Gson().fromJson("{\"monthStart\":" + monthStart + ",\"stats\":{" + stats + "}}", WidgetData.class);
    }

    @Test
    public void periodStatsAreReadAtTheirAnchorDate() {
        // a month start after today moves month and year back to the last day of the previous month
        LocalDate anchor = TODAY.minusDays(TODAY.getDayOfMonth());
        // Values are stored in ten-thousandths, so 10000 shows as 1 and .00. Each stat is keyed at
        // the start of its period: today, this week's Monday, or the previous month's last day for
        // month and year.
        WidgetData data = data(TODAY.getDayOfMonth() + 1,
                "\"day\":" + stat("day", "yyyy-MM-dd", TODAY, 10000, "")
                        + ",\"week\":" + stat("week", "yyyy-MM-dd", TODAY.with(DayOfWeek.MONDAY), 20000, "")
                        + ",\"month\":" + stat("month", "yyyy-MM", anchor, 30000, "")
                        + ",\"year\":" + stat("year", "yyyy", anchor, 40000, "")
                        + ",\"budget\":" + stat("remainBudget", "yyyy-MM-dd", TODAY, -5000, "")
                        + ",\"unformatted\":{\"type\":\"remainBudget\",\"period\":\"day\",\"data\":{},\"defaultValue\":70000}"
                        + ",\"message\":{\"message\":\"无预算\",\"defaultValue\":10000}"
                        + ",\"fallback\":{\"type\":\"month\",\"formatter\":\"yyyy\",\"data\":{},\"defaultValue\":90000}");
        assertArrayEquals(new String[]{"1", ".00"}, data.getFieldValue("day"));
        assertArrayEquals(new String[]{"2", ".00"}, data.getFieldValue("week"));
        // With today 2026-01-10 and monthStart 11, the anchor is 2025-12-31, so month reads key
        // 2025-12 and year reads key 2025.
        assertArrayEquals(new String[]{"3", ".00"}, data.getFieldValue("month"));
        assertArrayEquals(new String[]{"4", ".00"}, data.getFieldValue("year"));
        // -5000 keeps its minus even though the integer part is 0.
        assertArrayEquals(new String[]{"-0", ".50"}, data.getFieldValue("budget"));
        // With no formatter and an empty data map, defaultValue 70000 is what shows.
        assertArrayEquals(new String[]{"7", ".00"}, data.getFieldValue("unformatted"));
        // A stat with only a message yields that message as its single part, not a money value.
        assertArrayEquals(new String[]{"无预算"}, data.getFieldValue("message"));
        // The pattern yyyy finds no key in the empty data, so defaultValue 90000 shows as 9 and
        // .00.
        assertArrayEquals(new String[]{"9", ".00"}, data.getFieldValue("fallback"));
        // A name missing from stats gives an empty array, not null.
        assertArrayEquals(new String[]{}, data.getFieldValue("unknown"));
    }

    @Test
    public void negativeMonthStartKeepsOnlyTheLastDayOfTheMonth() {
        boolean lastDay = TODAY.getDayOfMonth() == TODAY.lengthOfMonth();
        // With monthStart -1 a month ends on its last day. So on 2026-02-10 the key is 2026-01,
        // and only on 2026-02-28 is it 2026-02.
        LocalDate month = lastDay ? TODAY : TODAY.minusMonths(1);
        WidgetData data = data(-1, "\"month\":" + stat("month", "yyyy-MM", month, 30000, ""));
        assertArrayEquals(new String[]{"3", ".00"}, data.getFieldValue("month"));
        // any time of a day gives the last moment of its month
        Date afternoon = Date.from(LocalDate.of(2026, 2, 10).atTime(15, 30).atZone(ZoneId.systemDefault()).toInstant());
        // 2026-02-10 15:30 local maps to one millisecond before local midnight on 2026-03-01, that
        // is 2026-02-28 23:59:59.999.
        assertEquals(LocalDate.of(2026, 3, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1,
                WidgetHelper.toMonthEnd(afternoon).getTime());
    }

    @Test
    public void remainDailySpreadsTheRestOverTheDaysLeft() {
        String today = key("yyyy-MM-dd", TODAY);
        // Noon in two days leaves today, tomorrow and the day after, so 30000 (3.00) spread over
        // three days shows 1 and .00.
        long inTwoDays = TODAY.plusDays(2).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long past = TODAY.minusDays(5).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        WidgetData data = data(1,
                "\"open\":" + stat("remainDaily", "yyyy-MM-dd", TODAY, 30000, ",\"endTimes\":{\"" + today + "\":" + inTwoDays + "}")
                        + ",\"ended\":" + stat("remainDaily", "yyyy-MM-dd", TODAY, 30000, ",\"endTimes\":{\"" + today + "\":" + past + "}")
                        + ",\"noEnd\":" + stat("remainDaily", "yyyy-MM-dd", TODAY, 30000, ",\"endTimes\":{}"));
        assertArrayEquals(new String[]{"1", ".00"}, data.getFieldValue("open"));
        // An end time five days back leaves nothing to spread, and the stat shows 0 and .00.
        assertArrayEquals(new String[]{"0", ".00"}, data.getFieldValue("ended"));
        // With no end time under today's key, the result is a single dash.
        assertArrayEquals(new String[]{"-"}, data.getFieldValue("noEnd"));
    }

    @Test
    public void moneyPartsCarryTheSign() {
        // 123456 is 12.3456, rounded to 12 and .35. Passing true puts a plus sign on positive
        // amounts only.
        assertArrayEquals(new String[]{"12", ".35"}, Stat.getMoneyParts(123456L, false));
        assertArrayEquals(new String[]{"+12", ".35"}, Stat.getMoneyParts(123456L, true));
        assertArrayEquals(new String[]{"-12", ".05"}, Stat.getMoneyParts(-120500L, true));
        assertArrayEquals(new String[]{"-0", ".50"}, Stat.getMoneyParts(-5000L, false));
        // Zero gets no plus sign even when signs are asked for.
        assertArrayEquals(new String[]{"0", ".00"}, Stat.getMoneyParts(0L, true));
        assertArrayEquals(new String[]{"12345678", ".90"}, Stat.getMoneyParts(123456789012L, false));
        // A null amount gives an empty array.
        assertArrayEquals(new String[]{}, Stat.getMoneyParts(null, true));
    }

    @Test
    public void styleFollowsThemeAndTransparency() {
        WidgetConfiguration configuration = new Gson().fromJson("{\"theme\":\"dark\",\"transparency\":\"transparent\"}", WidgetConfiguration.class);
        // getStyle depends on theme and transparency together; an unknown theme such as blue gives
        // null rather than some default style.
        assertEquals("4", configuration.getStyle().get("id"));
        configuration.setTheme("blue");
        assertNull(configuration.getStyle());
    }

    @Test
    public void badStoredColoursFallBackToTheDefault() {
        Map<String, String> style = Map.of("date", "not a colour", "label", "#80FF0000");
        // Text that does not parse falls back to the default. A valid ARGB string such as
        // #80FF0000 keeps its alpha of 0x80, and a null style map also gives the default.
        assertEquals(Color.BLUE, WidgetHelper.getColorSafe(style, "date", Color.BLUE));
        assertEquals(0x80FF0000, WidgetHelper.getColorSafe(style, "label", Color.BLUE));
        assertEquals(Color.BLUE, WidgetHelper.getColorSafe(null, "label", Color.BLUE));
    }
}
