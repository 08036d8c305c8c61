/*
 * Fixes the anchors at x 218 and 502 on y 538, so the renderer's reference distance is 284.
 */
package com.mc.render3;

/**
 * 默认锚点坐标
 */
public abstract class DefaultAnchorLayout extends AnchorLayout {
    /**
     * The getters are final, so subclasses can supply bitmaps but cannot move the anchors.
     */
    @Override
    public final int provideUniformRightAnchorX() {
        return 502;
    }

    @Override
    public final int provideUniformLeftAnchorX() {
        return 218;
    }

    @Override
    public final int provideUniformAnchorY() {
        return 538;
    }
}
