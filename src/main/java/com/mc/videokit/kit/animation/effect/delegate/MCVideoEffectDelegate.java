/*
 * Contract for filling named effect elements: the implementer gets an element name and a
 * delegator, then hands back a bitmap with its scale mode, or text with alignment and an optional
 * Integer color.
 */
package com.mc.videokit.kit.animation.effect.delegate;

import android.graphics.Bitmap;

import com.mc.videokit.kit.animation.effect.config.ScaleMode;
import com.mc.videokit.kit.animation.effect.config.TextAlign;

public interface MCVideoEffectDelegate {

    interface ImageDelegator {
        void delegateImage(Bitmap image, ScaleMode imageScaleMode);
    }

    interface TextDelegator {
        void delegateText(CharSequence text, TextAlign textAlign, Integer color);
    }

    void delegateImage(String elementName, ImageDelegator delegator);

    void delegateText(String elementName, TextDelegator delegator);
}
