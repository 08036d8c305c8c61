/*
 * Receives the image the delegate supplies for one IMAGE effect item. If the bitmap exists and is
 * not recycled, it is wrapped with the item and its scale mode as a BitmapTexture and added to the
 * pending list that applyEffectConfig turns into an EffectFilter. A null scale mode becomes
 * FitCenter.
 */
package com.mc.effect2;

import android.graphics.Bitmap;

import com.mc.effect3.EffectItem;
import com.mc.texture3.BitmapTexture;
import com.mc.texture3.GpuResource;
import com.mc.videokit.kit.animation.effect.config.ScaleMode;
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate;

import java.util.ArrayList;

public class ImageEffectDelegator implements MCVideoEffectDelegate.ImageDelegator {

    public final ArrayList<GpuResource> bitmaps;
    public final EffectItem item;

    public ImageEffectDelegator(VideoEffectController manager, ArrayList<GpuResource> pendingBitmaps, EffectItem item) {
        this.bitmaps = pendingBitmaps;
        this.item = item;
    }

    @Override
    public void delegateImage(Bitmap image, ScaleMode scaleType) {
        if (scaleType == null) {
            scaleType = ScaleMode.FitCenter;
        }
        if (image != null && !image.isRecycled()) {
            bitmaps.add(new BitmapTexture(image, item, scaleType.frameworkCode));
        }
    }
}
