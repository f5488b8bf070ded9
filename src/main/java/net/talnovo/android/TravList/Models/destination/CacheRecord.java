package net.talnovo.android.TravList.Models.destination;

import java.io.Serializable;

/**
 * One day of a weather forecast: a plain Serializable record with no Gson annotations, filled
 * entirely through setters. conditionCode defaults to 0 and timestamp to 0 until they are set.
 * Only conditionCode, temperature, icon, minTemperature, maxTemperature, description and
 * timestamp are kept here.
 */
public class CacheRecord implements Serializable{

    int conditionCode;
    String temperature;
    String icon;
    String minTemperature;
    String maxTemperature;
    String description;
    long timestamp;

    public int getConditionCode() {
        return conditionCode;
    }

    public void setConditionCode(int conditionCode) {
        this.conditionCode = conditionCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setMinTemperature(String minTemperature) {
        this.minTemperature = minTemperature;
    }

    public String getMinTemperature() {
        return minTemperature;
    }

    public void setMaxTemperature(String maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public String getMaxTemperature() {
        return maxTemperature;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
