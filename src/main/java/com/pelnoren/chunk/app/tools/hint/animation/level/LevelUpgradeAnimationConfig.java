/*
 * Extends the base Lottie config with a second click area and four strings labelled for replacing
 * the tens and units digits. The constructor forwards the shared fields to the parent, including
 * levelAreaConfig, and keeps the rest here. isValid adds one rule on top of the parent's checks:
 * both digit replace names must be present.
 */
package com.pelnoren.chunk.app.tools.hint.animation.level;

import com.pelnoren.chunk.app.tools.hint.animation.ClickAreaConfig;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationConfig;
import com.pelnoren.chunk.app.tools.hint.animation.core.LottieAnimationContent;

import java.util.HashMap;
import java.util.List;

public class LevelUpgradeAnimationConfig extends LottieAnimationConfig {
    private final ClickAreaConfig clickArea;
    private final String ten_s_DigitReplaceName;
    private final String ten_s_DigitReplacePrefix;
    private final String unit_s_DigitReplaceName;
    private final String unit_s_DigitReplacePrefix;

    public LevelUpgradeAnimationConfig(int type, HashMap<String, String> bgColorReplaceMap, List<String> doneWith,
                                       String base, LottieAnimationContent content, ClickAreaConfig levelAreaConfig, ClickAreaConfig clickArea,
                                       String ten_s_DigitReplaceName, String ten_s_DigitReplacePrefix, String unit_s_DigitReplaceName, String unit_s_DigitReplacePrefix) {
        // levelAreaConfig goes to the parent as its last argument, while clickArea is a separate
        // object held only here. Neither one is checked for null.
        super(type, bgColorReplaceMap, doneWith, base, content, levelAreaConfig);
        this.clickArea = clickArea;
        this.ten_s_DigitReplaceName = ten_s_DigitReplaceName;
        this.ten_s_DigitReplacePrefix = ten_s_DigitReplacePrefix;
        this.unit_s_DigitReplaceName = unit_s_DigitReplaceName;
        this.unit_s_DigitReplacePrefix = unit_s_DigitReplacePrefix;
    }

    public ClickAreaConfig getClickArea() {
        return clickArea;
    }

    public String getTen_s_DigitReplaceName() {
        return ten_s_DigitReplaceName;
    }

    public String getUnit_s_DigitReplaceName() {
        return unit_s_DigitReplaceName;
    }

    public String getTen_s_DigitReplacePrefix() {
        return ten_s_DigitReplacePrefix;
    }

    public String getUnit_s_DigitReplacePrefix() {
        return unit_s_DigitReplacePrefix;
    }

    @Override
    public boolean isValid() {
        // Only the two names are checked. The prefixes and clickArea may be null and the config
        // still counts as valid, provided the parent's checks pass.
        return super.isValid() && ten_s_DigitReplaceName != null && unit_s_DigitReplaceName != null;
    }
}
