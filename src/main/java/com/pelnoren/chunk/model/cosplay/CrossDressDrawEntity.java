/*
 * Simpler draw record with two bitmap layers around one animated item, plus the size, a
 * default-part flag and a mutable loading flag. recycle frees both bitmaps, skips null or already
 * recycled ones and swallows any exception, so it may be called more than once.
 */
package com.pelnoren.chunk.model.cosplay;

import android.graphics.Bitmap;

import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo;

public final class CrossDressDrawEntity {
    //是否默认部件
    public final boolean isDefault;
    public final int width;
    public final int height;
    public final Bitmap below;
    public final BaseAssistInfo itemWithAnimation;
    public final Bitmap above;

    public CrossDressDrawEntity(boolean isDefault, int width, int height, Bitmap below, BaseAssistInfo itemWithAnimation, Bitmap above) {
        this.isDefault = isDefault;
        this.width = width;
        this.height = height;
        this.below = below;
        this.itemWithAnimation = itemWithAnimation;
        this.above = above;
    }

    //是否正在加载
    private boolean showLoading;

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void recycle() {
        recycle(below);
        recycle(above);
    }

    private void recycle(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception ignored) {
        }
    }
}
