/*
 * Holds a ping-display configuration read from JSON, where each numeric setting falls back to -1
 * and each string setting to null when its key is absent. initSelf also splits colorSection into
 * colorSections, a two-element array of long thresholds. assertSelfNonNull accepts the object only
 * when all numbers are non-negative and both strings and the parsed array are present. isEnable
 * treats only the value 1 as on.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONObject;

public final class PingConfigEntity implements IEntity {

    private int enable;
    private int dealyCount;
    private int showPing;
    private String colorSection;
    private int interval;
    private int ping;
    private int closePing;
    private int maxStable;
    private String verifyUrl;

    private long[] colorSections;


    /**
     * Stores the raw colorSection string and the colorSections array exactly as given; nothing
     * here parses one or checks it against the other.
     */
    public PingConfigEntity(int enable, int dealyCount, int showPing, String colorSection,
                            long[] colorSections, int interval, int ping, int closePing, int maxStable, String verifyUrl) {
        this.enable = enable;
        this.dealyCount = dealyCount;
        this.showPing = showPing;
        this.colorSection = colorSection;
        this.colorSections = colorSections;
        this.interval = interval;
        this.ping = ping;
        this.closePing = closePing;
        this.maxStable = maxStable;
        this.verifyUrl = verifyUrl;
    }

    public PingConfigEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            enable = jsonObject.optInt("enable", -1);
            dealyCount = jsonObject.optInt("dealyCount", -1);
            showPing = jsonObject.optInt("showPing", -1);
            // With a null fallback, a missing key yields null, both here and for verifyUrl.
            colorSection = jsonObject.optString("colorSection", null);
            // colorSection 形如 "100,200"，解析为两个阈值
            try {
                String[] array = colorSection.split(",");
                if (array != null && array.length == 2) {
                    colorSections = new long[array.length];
                    colorSections[0] = Long.parseLong(array[0]);
                    colorSections[1] = Long.parseLong(array[1]);
                }
            } catch (Exception e) {
                colorSections = null;
            }
            interval = jsonObject.optInt("interval", -1);
            ping = jsonObject.optInt("ping", -1);
            closePing = jsonObject.optInt("closePing", -1);
            maxStable = jsonObject.optInt("maxStable", -1);
            verifyUrl = jsonObject.optString("verifyUrl", null);
        } else {
            enable = -1;
            dealyCount = -1;
            showPing = -1;
            colorSection = null;
            interval = -1;
            ping = -1;
            closePing = -1;
            maxStable = -1;
            verifyUrl = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Any -1 fallback, any missing string, or a colorSection that did not parse into exactly
        // two numbers makes this false.
        return enable >= 0 && dealyCount >= 0 && showPing >= 0 && colorSection != null && interval >= 0 && ping >= 0
                && closePing >= 0 && maxStable >= 0 && verifyUrl != null && colorSections != null;
    }

    public boolean isEnable() {
        return enable == 1;
    }

    public int getDealyCount() {
        return dealyCount;
    }

    public int getShowPing() {
        return showPing;
    }

    public String getColorSection() {
        return colorSection;
    }

    public int getInterval() {
        return interval;
    }

    public int getPing() {
        return ping;
    }

    public int getClosePing() {
        return closePing;
    }

    public int getMaxStable() {
        return maxStable;
    }

    public String getVerifyUrl() {
        return verifyUrl;
    }

    public long[] getColorSections() {
        return colorSections;
    }
}
