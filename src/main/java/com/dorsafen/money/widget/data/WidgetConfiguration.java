/*
 * Per-widget settings read by Gson, with a table of display colors and two label tables. Each
 * setting has a default, so a JSON object that omits a key keeps the white, opaque layout showing
 * month income, outcome and remain, with income and outcome buttons. getStyle picks a color table
 * from WidgetStyleMap by theme and transparency. The default view fields and button actions are
 * keys of WidgetViewFieldMap and WidgetButtonActionMap, whose "type" values in turn name color
 * roles in a style.
 */
package com.dorsafen.money.widget.data;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class WidgetConfiguration {
    @SerializedName("theme")
    private String theme = "white";

    @SerializedName("transparency")
    private String transparency = "opaque";

    /**
     * The three defaults are all keys of WidgetViewFieldMap, which supplies the label and color
     * type for each.
     */
    @SerializedName("viewField1")
    private String viewField1 = "monthIncome";

    @SerializedName("viewField2")
    private String viewField2 = "monthOutcome";

    @SerializedName("viewField3")
    private String viewField3 = "monthRemain";

    @SerializedName("jumpAction")
    private String jumpAction = "Charge";

    /**
     * Both defaults are keys of WidgetButtonActionMap, which maps them to button labels.
     */
    @SerializedName("buttonAction1")
    private String buttonAction1 = "income";

    @SerializedName("buttonAction2")
    private String buttonAction2 = "outcome";



    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getTransparency() {
        return transparency;
    }

    public void setTransparency(String transparency) {
        this.transparency = transparency;
    }

    public String getViewField1() {
        return viewField1;
    }

    public void setViewField1(String viewField1) {
        this.viewField1 = viewField1;
    }

    public String getViewField2() {
        return viewField2;
    }

    public void setViewField2(String viewField2) {
        this.viewField2 = viewField2;
    }

    public String getViewField3() {
        return viewField3;
    }

    public void setViewField3(String viewField3) {
        this.viewField3 = viewField3;
    }

    public String getJumpAction() {
        return jumpAction;
    }

    public void setJumpAction(String jumpAction) {
        this.jumpAction = jumpAction;
    }

    public String getButtonAction1() {
        return buttonAction1;
    }

    public void setButtonAction1(String buttonAction1) {
        this.buttonAction1 = buttonAction1;
    }

    public String getButtonAction2() {
        return buttonAction2;
    }

    public void setButtonAction2(String buttonAction2) {
        this.buttonAction2 = buttonAction2;
    }

    /**
     * Maps theme, then transparency, then color role to a hex color. Six-digit values are opaque,
     * and eight-digit values lead with alpha, so a #00 prefix is fully transparent. The
     * double-brace initializers build anonymous HashMap subclasses that stay mutable even though
     * the field is final.
     */
    public static final Map<String, Map<String, Map<String, String>>> WidgetStyleMap = new HashMap<String, Map<String, Map<String, String>>>() {{
        put("white", new HashMap<String, Map<String, String>>() {{
            // The opaque tables define no income, outcome or overBudget entries, so looking up
            // those roles here gives null; only the transparent tables define them.
            put("opaque", new HashMap<String, String>() {{
                put("id", "1");
                put("name", "白色");
                put("topBackground", "#EFF2FA");
                put("bottomBackground", "#FFFFFF");
                put("frame", "#00FFFFFF"); // no frame
                put("date", "#3C485B");
                put("label", "#8293AE");
                put("remain", "#357CBE");
                put("budget", "#357CBE");
                put("buttonBackground", "#F8F9FB");
                put("buttonBorder", "#EAEFF5");
            }});
            // The backgrounds reuse the opaque colors' RGB with zero alpha, so only the white
            // frame, text and button border stay visible over whatever lies beneath.
            put("transparent", new HashMap<String, String>() {{
                put("id", "2");
                put("name", "白色 - 全透明");
                put("topBackground", "#00EFF2FA");
                put("bottomBackground", "#00FFFFFF");
                put("frame", "#FFFFFFFF");
                put("date", "#FFFFFF");
                put("label", "#FFFFFF");
                put("income", "#FFFFFF");
                put("outcome", "#FFFFFF");
                put("remain", "#FFFFFF");
                put("budget", "#FFFFFF");
                put("overBudget", "#FFFFFF");
                put("buttonBackground", "#00F8F9FB");
                put("buttonBorder", "#FFFFFF");
            }});
        }});
        put("dark", new HashMap<String, Map<String, String>>() {{
            put("opaque", new HashMap<String, String>() {{
                put("id", "3");
                put("name", "深色");
                put("topBackground", "#113248");
                put("bottomBackground", "#1E3D51");
                put("frame", "#001F3048"); // no frame
                put("date", "#FFFFFF");
                put("label", "#FFFFFF");
                put("remain", "#357CBE");
                put("budget", "#357CBE");
                put("buttonBackground", "#2E5066");
                put("buttonBorder", "#00FFFFFF");
            }});
            // Same scheme as the white transparent table, with the dark #1F3048 for frame, text
            // and button border instead of white.
            put("transparent", new HashMap<String, String>() {{
                put("id", "4");
                put("name", "深色 - 全透明");
                put("topBackground", "#00113248");
                put("bottomBackground", "#001E3D51");
                put("frame", "#FF1F3048");
                put("date", "#1F3048");
                put("label", "#1F3048");
                put("income", "#1F3048");
                put("outcome", "#1F3048");
                put("remain", "#1F3048");
                put("budget", "#1F3048");
                put("overBudget", "#1F3048");
                put("buttonBackground", "#00F8F9FB");
                put("buttonBorder", "#1F3048");
            }});
        }});
    }};
    /**
     * Returns the shared table inside WidgetStyleMap itself, so changes to it affect every
     * configuration. Example: theme "dark" with transparency "transparent" gives the table whose
     * id is "4". An unknown or null theme or transparency gives null.
     */
    public Map<String, String> getStyle() {
        if (WidgetStyleMap.containsKey(theme)) {
            Map<String, Map<String, String>> themeStyles = WidgetStyleMap.get(theme);
            if (themeStyles != null && themeStyles.containsKey(transparency)) {
                return themeStyles.get(transparency);
            }
        }
        return null;
    }

    /**
     * 每个字段的name为显示名称，type对应样式中的颜色key：income、outcome、remain或budget
     */
    public static final Map<String, Map<String, String>> WidgetViewFieldMap = new HashMap<String, Map<String, String>>() {{
        // Keys combine a period prefix (day, week, month, year, total) with an Outcome, Income or
        // Remain suffix, followed by three extra entries. remainDaily and totalAsset borrow the
        // remain color, and remainBudget is the only budget entry.
        put("dayOutcome", new HashMap<String, String>() {{
            put("name", "日支出");
            put("type", "outcome");
        }});
        put("dayIncome", new HashMap<String, String>() {{
            put("name", "日收入");
            put("type", "income");
        }});
        put("dayRemain", new HashMap<String, String>() {{
            put("name", "日结余");
            put("type", "remain");
        }});
        put("weekOutcome", new HashMap<String, String>() {{
            put("name", "周支出");
            put("type", "outcome");
        }});
        put("weekIncome", new HashMap<String, String>() {{
            put("name", "周收入");
            put("type", "income");
        }});
        put("weekRemain", new HashMap<String, String>() {{
            put("name", "周结余");
            put("type", "remain");
        }});
        put("monthOutcome", new HashMap<String, String>() {{
            put("name", "月支出");
            put("type", "outcome");
        }});
        put("monthIncome", new HashMap<String, String>() {{
            put("name", "月收入");
            put("type", "income");
        }});
        put("monthRemain", new HashMap<String, String>() {{
            put("name", "月结余");
            put("type", "remain");
        }});
        put("yearOutcome", new HashMap<String, String>() {{
            put("name", "年支出");
            put("type", "outcome");
        }});
        put("yearIncome", new HashMap<String, String>() {{
            put("name", "年收入");
            put("type", "income");
        }});
        put("yearRemain", new HashMap<String, String>() {{
            put("name", "年结余");
            put("type", "remain");
        }});
        put("totalOutcome", new HashMap<String, String>() {{
            put("name", "总支出");
            put("type", "outcome");
        }});
        put("totalIncome", new HashMap<String, String>() {{
            put("name", "总收入");
            put("type", "income");
        }});
        put("totalRemain", new HashMap<String, String>() {{
            put("name", "总结余");
            put("type", "remain");
        }});
        put("remainBudget", new HashMap<String, String>() {{
            put("name", "剩余预算");
            put("type", "budget");
        }});
        put("remainDaily", new HashMap<String, String>() {{
            put("name", "剩余日均");
            put("type", "remain");
        }});
        put("totalAsset", new HashMap<String, String>() {{
            put("name", "总资产");
            put("type", "remain");
        }});
    }};

    /**
     * Maps each button action key to its label; an action outside these six keys gets null from a
     * lookup.
     */
    public static final Map<String, String> WidgetButtonActionMap = new HashMap<String, String>() {{
        put("income", "记收入");
        put("outcome", "记支出");
        put("setting", "设置");
        put("refresh", "刷新");
        put("plant", "植物");
        put("daka", "打卡");
    }};

}
