/*
 * Gson-mapped model of one statistic shown on the widget, plus a static helper that splits an
 * amount into integer and decimal display strings. Amounts are Longs, and data and endTimes are
 * keyed by period strings built from the formatter pattern, which WidgetData uses to pick the
 * current period.
 */
package com.dorsafen.money.widget.data;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Stat {
    @SerializedName("type")
    private String type;

    @SerializedName("formatter")
    private String formatter;

    /**
     * Amount per period, keyed by the current date formatted with formatter; WidgetData falls back
     * to defaultValue when the key is missing.
     */
    @SerializedName("data")
    private Map<String, Long>data;

    @SerializedName("defaultValue")
    private Long defaultValue;

    /**
     * When set, WidgetData shows this text instead of any amount.
     */
    @SerializedName("message")
    private String message;

    @SerializedName("period")
    private String period;

    /**
     * Period end times as epoch milliseconds, keyed like data; WidgetData uses the matching entry
     * to spread a remaining amount over the days left.
     */
    @SerializedName("endTimes")
    private Map<String, Long>endTimes;

    @SerializedName("totalAmount")
    private Long totalAmount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFormatter() {
        return formatter;
    }

    public void setFormatter(String formatter) {
        this.formatter = formatter;
    }

    public Map<String, Long> getData() {
        return data;
    }

    public void setData(Map<String, Long> data) {
        this.data = data;
    }

    public Long getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Long defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public Map<String, Long> getEndTimes() {
        return endTimes;
    }

    public void setEndTimes(Map<String, Long> endTimes) {
        this.endTimes = endTimes;
    }

    public Long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Long totalAmount) {
        this.totalAmount = totalAmount;
    }


    /**
     * 把金额转换成两段式，第一段是整数部分，第二段是小数部分
     */
    public static String[] getMoneyParts(Long value, Boolean withSignOnPositive) {
        // A null amount yields an empty array rather than "0" and ".00".
        if (value == null) {
            return new String[] {};
        }
        // 数值正负
        int sign = value >= 0 ? 1 : -1;

        // 取绝对值并四舍五入
        long absValue = Math.abs(value);
        // The input is divided by 100, rounded in double math, then split by 100: 123456 gives
        // index 1235, so major 12 and minor 35, which yields "12" and ".35".
        int index = (int) Math.round(absValue / 100d);
        int major = (int) Math.floor(index / 100d) * sign;
        int minor = index % 100;

        String majorStr = major + "";
        // withSignOnPositive is unboxed only when value > 0, so a null flag throws only for
        // positive values.
        if (value > 0 && withSignOnPositive) {
            majorStr = "+" + majorStr;
        }
        // A negative value under one unit rounds to major 0, which carries no sign of its own:
        // -5000 gives index 50, so without this step the result would read "0" instead of "-0"
        // with ".50".
        if (major == 0 && sign < 0) {
            majorStr = "-" + majorStr;
        }
        return new String[] {
                majorStr,
                "." + (minor < 10 ? "0" : "") + minor,
        };
    }
}
