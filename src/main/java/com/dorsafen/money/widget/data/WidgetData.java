/*
 * Gson-mapped widget payload whose getFieldValue turns a stat key into display strings for the
 * current moment. A stat's message wins over any amount. Otherwise day, week, month and year stats
 * look up the amount for the current period, and remainBudget and remainDaily look up their
 * period's remaining amount. Any miss falls back to defaultValue through Stat.getMoneyParts. Month
 * and year periods are first shifted by monthStart in getAnchorDateWithMonthStart.
 */
package com.dorsafen.money.widget.data;

import com.google.gson.annotations.SerializedName;
import com.dorsafen.money.widget.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class WidgetData {

    @SerializedName("stats")
    private Map<String, Stat> stats;

    @SerializedName("status")
    private Status status;

    @SerializedName("style")
    private Map<String, String> style;

    /**
     * Must be non-null before any month or year lookup, since getAnchorDateWithMonthStart unboxes
     * it.
     */
    @SerializedName("monthStart")
    private Integer monthStart;

    @SerializedName("isVip")
    private Boolean isVip;

    public Boolean getIsVip() {
        return isVip;
    }

    public void setIsVip(Boolean isVip) {
        this.isVip = isVip;
    }

    public Status getStatus() {
        return status;
    }
    public void setStatus(Status status) {
        this.status = status;
    }

    public Map<String, String> getStyle() {
        return style;
    }

    public void setStyle(Map<String, String> style) {
        this.style = style;
    }

    public Integer getMonthStart() {
        return monthStart;
    }

    public void setMonthStart(Integer monthStart) {
        this.monthStart = monthStart;
    }

    public Map<String, Stat> getStats() {
        return stats;
    }

    /**
     * 返回字段的value，如果返回是一个长度为2的数组，表示是一个拆分的金额，第一项是整数部分，第二项是小数部分，方便用户做自定义排版及对齐
     */
    public String[] getFieldValue(String key) {
        // A missing stats map or key yields an empty array, not the default value.
        if (stats == null) return new String[] {};
        Stat stat = stats.get(key);
        if (stat == null) return new String[] {};
        // 获取当前时间，周从周一开始

        Date now = new Date();
        if (stat.getMessage() != null) {
            return new String[] {
                stat.getMessage()
            };
        }
        String type = stat.getType();
        Map<String, Long> data = stat.getData();
        Long defaultValue = stat.getDefaultValue();
        if (type != null) {
            // If formatter or data is missing, or the period key has no entry, the code falls
            // through to defaultValue.
            if ((type.equals("day")
                || type.equals("week")
                || type.equals("month")
                || type.equals("year")) && stat.getFormatter() != null && data != null
            ) {
                Date date = now;
                if (type.equals("month") || type.equals("year")) {
                    date = getAnchorDateWithMonthStart(date);
                }
                if (type.equals("week")) {
                    // (getDay() + 6) % 7 counts days since Monday: Wednesday (3) gives 2 and
                    // Sunday (0) gives 6, so the date steps back to that week's Monday.
                    date = WidgetHelper.addDays(date, - (date.getDay() + 6) % 7);
                }
                // The key is the anchor date in the stat's own pattern, formatted in the default
                // locale, so it must match how the keys in data were written.
                String periodKey = new SimpleDateFormat(stat.getFormatter(), Locale.getDefault()).format(date);
                Long value = data.get(periodKey);

                if (value != null) {
                    return Stat.getMoneyParts(value, false);
                }
            }

            if (type.equals("remainBudget") || type.equals("remainDaily")) {
                // 剩余预算
                String period = stat.getPeriod();
                if (period != null && data != null && stat.getFormatter() != null) {
                    Date date = now;
                    if (period.equals("month") || period.equals("year")) {
                        date = getAnchorDateWithMonthStart(date);
                    }
                    if (period.equals("week")) {
                        date = WidgetHelper.addDays(date, - (date.getDay() + 6) % 7);
                    }
                    String periodKey = new SimpleDateFormat(stat.getFormatter(), Locale.getDefault()).format(date);
                    Long value = data.get(periodKey);

                    if (value != null) {
                        if (type.equals("remainBudget")) {
                            return Stat.getMoneyParts(value, false);
                        }
                        // A remainDaily stat with a found value requires endTimes to be non-null.
                        Long endTime = stat.getEndTimes().get(periodKey);
                        if (endTime != null) { // 计算日均
                            // 剩余天数
                            int remain = WidgetHelper.deltaDayCount(new Date(endTime), now) + 1;
                            if (remain > 0) {
                                // Splits the remaining amount evenly over the remaining days and
                                // clamps at zero: 3000 over 3 days gives 1000, and -600 over 3
                                // days gives 0.
                                value = Math.max(0, Math.round((value * 1d / remain)));
                            } else value = 0L;
                        } else {
                            // Without an end time no average can be formed, so a dash is shown.
                            return new String[] {
                                "-",
                            };
                        }
                        return Stat.getMoneyParts(value, false);
                    }
                }
            }
        }
        // A null defaultValue yields an empty array.
        return Stat.getMoneyParts(defaultValue, false);
    }

    public Date getAnchorDateWithMonthStart(Date date) {
        Integer monthStart = getMonthStart();
        // A negative monthStart keeps the date only when isSameDay matches it with toMonthEnd;
        // otherwise the anchor moves one month back through addMonths.
        if (monthStart < 0) {
            return WidgetHelper.isSameDay(date, WidgetHelper.toMonthEnd(date)) ? date : WidgetHelper.addMonths(date, -1);
        }
        // Steps back monthStart - 1 days, so monthStart 1 leaves the date unchanged, and
        // monthStart 5 moves the 3rd of a month four days back into the previous month, whose key
        // is then looked up.
        return WidgetHelper.addDays(date, -(monthStart - 1));
    }
}
