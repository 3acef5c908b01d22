/*
 * Gson-mapped holder for two nullable Long values, dateTime and randomValue, with no logic beyond
 * plain getters and setters.
 */
package com.dorsafen.money.widget.data;

import com.google.gson.annotations.SerializedName;

public class Status {
    @SerializedName("dateTime")
    private Long dateTime;

    @SerializedName("randomValue")
    private Long randomValue;

    public Long getDateTime() {
        return dateTime;
    }

    public void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
    }

    public Long getRandomValue() {
        return randomValue;
    }

    public void setRandomValue(Long randomValue) {
        this.randomValue = randomValue;
    }
}
