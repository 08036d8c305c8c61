/*
 * Maps scale-mode code strings to modes, each carrying an integer frameworkCode; FitXY and
 * CenterCrop both carry 1.
 */
package com.mc.videokit.kit.animation.effect.config;

public enum ScaleMode {

    FitXY("fitXY", 1),
    FitCenter("fitCenter", 0),
    CenterCrop("centerFull", 1);

    public final String code;
    public final int frameworkCode;

    ScaleMode(String code, int frameworkCode) {
        this.code = code;
        this.frameworkCode = frameworkCode;
    }

    /**
     * The match on code is exact, so null or unmatched input falls back to FitCenter.
     */
    public static ScaleMode look(String scaleMode) {
        ScaleMode result = FitCenter;
        if (result != null) {
            for (ScaleMode item : ScaleMode.values()) {
                if (item.code.equals(scaleMode)) {
                    return item;
                }
            }
        }
        return result;
    }
}
