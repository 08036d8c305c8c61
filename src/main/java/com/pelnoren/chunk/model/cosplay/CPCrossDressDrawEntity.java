/*
 * Holds what is needed to draw one dressed layout: three bitmap layers (below, center, above), the
 * canvas size, the layout and an optional left and right animation. The layer constants place an
 * animation relative to the bitmaps, from 0 under everything to 3 over everything, and
 * nextAnimationLayer steps to the next slot. Only showLoading can change after construction.
 */
package com.pelnoren.chunk.model.cosplay;

import android.graphics.Bitmap;

import com.pelnoren.chunk.app.cosplay.util.CPCrossDressLayout;

public final class CPCrossDressDrawEntity {
    public static final int ANIMATION_LAYER_BELOW_BELOW = 0;
    public static final int ANIMATION_LAYER_BETWEEN_BELOW_AND_CENTER = 1;
    /**
     * 1 << 1 equals 2, so the four constants run 0, 1, 2, 3 in stacking order.
     */
    public static final int ANIMATION_LAYER_BETWEEN_CENTER_AND_ABOVE = 1 << 1;
    public static final int ANIMATION_LAYER_ABOVE_ABOVE = 3;

    public final boolean isDefault;
    public final CPCrossDressLayout layout;
    public final int width;
    public final int height;
    public final Bitmap below;
    public final Bitmap center;
    public final Bitmap above;
    public final CPCrossDressAnimationEntity leftAnimation;
    public final CPCrossDressAnimationEntity rightAnimation;
    //是否正在加载
    private boolean showLoading;

    public CPCrossDressDrawEntity(boolean isDefault, CPCrossDressLayout layout, int width, int height, Bitmap below, Bitmap center, Bitmap above,
                                  CPCrossDressAnimationEntity leftAnimation, CPCrossDressAnimationEntity rightAnimation) {
        this.isDefault = isDefault;
        this.layout = layout;
        this.width = width;
        this.height = height;
        this.below = below;
        this.center = center;
        this.above = above;
        this.leftAnimation = leftAnimation;
        this.rightAnimation = rightAnimation;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * Only below and above are released; center is left alone and stays usable after this call.
     */
    public void recycle() {
        recycle(below);
        recycle(above);
    }

    private void recycle(Bitmap bitmap) {
        // The null and isRecycled checks make a repeated call harmless, and any exception from
        // recycling is swallowed, so this never throws.
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception ignored) {
        }
    }

    public static int nextAnimationLayer(int layer) {
        // No bounds check is done: nextAnimationLayer(3) returns 4, which is past
        // ANIMATION_LAYER_ABOVE_ABOVE.
        return layer + 1;
    }
}
