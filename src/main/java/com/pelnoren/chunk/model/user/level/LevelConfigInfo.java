/*
 * Immutable display settings for one level, built by LevelConfigManager from one entry of its
 * "levels" object. The level number is passed in separately because the JSON entry does not carry
 * it. Missing string keys give empty strings, and a missing "textColor" gives 0.
 */
package com.pelnoren.chunk.model.user.level;

import org.json.JSONObject;

public final class LevelConfigInfo {

    private final int level;
    // 等级头衔
    private final String levelTitle;
    // 等级图标
    private final String levelIcon;
    // 等级气泡
    private final String levelBubble;
    // 等级颜色
    private final int levelColor;

    /**
     * Package-private, so only classes in this package create instances.
     */
    LevelConfigInfo(int level, JSONObject jsonObject) {
        this.level = level;
        this.levelTitle = jsonObject.optString("title");
        this.levelIcon = jsonObject.optString("medalImage");
        this.levelBubble = jsonObject.optString("sliceImage");
        this.levelColor = jsonObject.optInt("textColor", 0x00000000);
    }

    public int getLevel() {
        return level;
    }

    public String getLevelTitle() {
        return levelTitle;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public String getLevelBubble() {
        return levelBubble;
    }

    public int getLevelColor() {
        return levelColor;
    }
}
