/*
 * Bitmap resource that also supplies left and right anchor X values sharing one anchor Y.
 */
package com.mc.render3;

import com.mc.cache.BitmapResource;

/**
 * 提供特征点对齐锚点的位图资源
 */
public abstract class AnchorLayout extends BitmapResource {
    public abstract int provideUniformLeftAnchorX();

    public abstract int provideUniformRightAnchorX();

    public abstract int provideUniformAnchorY();
}
