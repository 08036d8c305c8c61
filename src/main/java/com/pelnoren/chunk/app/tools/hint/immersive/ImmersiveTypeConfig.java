package com.pelnoren.chunk.app.tools.hint.immersive;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

/**
 * 沉浸式提示类型的配置：背景色、文字色、图标、进出场方式与默认展示时长。
 */
public class ImmersiveTypeConfig {
    /**
     * Slides in from the top edge.
     */
    public static final int ANIMATION_VERTICAL = 0;
    /**
     * Slides in from the right edge and out to the left.
     */
    public static final int ANIMATION_HORIZONTAL = 1;
    /**
     * Appears and disappears at once.
     */
    public static final int ANIMATION_NONE = 2;

    private int backgroundColor;
    private int textColor = 0xFFFFFFFF;
    private int iconRes;
    private int animation = ANIMATION_VERTICAL;
    private long duration = 3000L;

    public ImmersiveTypeConfig setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ImmersiveTypeConfig setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ImmersiveTypeConfig setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public ImmersiveTypeConfig setAnimation(int animation) {
        this.animation = animation;
        return this;
    }

    public ImmersiveTypeConfig setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getAnimation() {
        return animation;
    }

    public long getDuration() {
        return duration;
    }
}
