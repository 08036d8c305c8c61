/*
 * Shows a bitmap in an ImageView as a circular avatar drawable that reacts to presses. On API 21
 * and later the avatar sits in a RippleDrawable with a fixed grey ripple. Older versions get a
 * StateListDrawable that switches, while pressed, to a copy overlaid with a faint black oval. Both
 * paths use the parent's inner stroke width and color.
 */
package com.pelnoren.chunk.app.image.core.display;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageViewAware;

public class CircleBitmapWithRippleDisplayer extends CircleBitmapDisplayer {
    public CircleBitmapWithRippleDisplayer(int strokeWidth) {
        super(strokeWidth, 0);
    }

    public CircleBitmapWithRippleDisplayer(int strokeWidth, int strokeColor) {
        super(strokeWidth, strokeColor);
    }

    public CircleBitmapWithRippleDisplayer() {
        super(55, 0);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageViewAware targets are accepted; any other ImageAware gets an
        // IllegalArgumentException before anything is drawn.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        // RippleDrawable needs API 21 (Lollipop), so older devices take the selector path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setRippleDrawable(bitmap, imageAware);
        } else {
            setSelectorDrawable(bitmap, imageAware);
        }
    }

    private void setRippleDrawable(Bitmap bitmap, ImageAware imageAware) {
        // ColorStateList picks the first state set that matches, and the empty set matches every
        // state, so the pressed entry must stay first. Pressed maps to grey and anything else to
        // transparent.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{},
        };
        // Ripple效果的颜色固定
        ColorStateList clrStateList = new ColorStateList(
                states,
                new int[]{
                        Color.parseColor("#C8C8C8"),
                        Color.TRANSPARENT,
                }
        );
        // With a null mask the ripple is clipped to its content layer, the avatar drawable.
        RippleDrawable rippleDrawable = new RippleDrawable(
                clrStateList,
                new RoundedAvatarDrawable(bitmap, innerStrokeWidth, innerStrokeColor),
                null
        );
        imageAware.setImageDrawable(rippleDrawable);
    }

    private void setSelectorDrawable(Bitmap bitmap, ImageAware imageAware) {
        // The first set means not pressed (negated attribute) and the second means pressed;
        // StateListDrawable checks them in the order they were added.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_pressed},
                new int[]{android.R.attr.state_pressed},
        };
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(states[0], new RoundedAvatarDrawable(bitmap, innerStrokeWidth, innerStrokeColor));
        RoundAvatarMaskDrawable roundAvatarMaskDrawable = new RoundAvatarMaskDrawable(bitmap, innerStrokeWidth, innerStrokeColor);
        // Alpha 26 of 255 (about 10%) reaches only the black overlay paint through the overridden
        // setAlpha, so the avatar underneath stays opaque and only the mask is faint.
        roundAvatarMaskDrawable.mutate().setAlpha(26);
        stateListDrawable.addState(states[1], roundAvatarMaskDrawable);
        imageAware.setImageDrawable(stateListDrawable);
    }

    /**
     * 用做遮罩图层，显示黑色遮罩
     */
    public static class RoundAvatarMaskDrawable extends RoundedAvatarDrawable {
        private final Paint mPaint = new Paint();

        public RoundAvatarMaskDrawable(Bitmap bitmap, int strokeWidth, int strokeColor) {
            super(bitmap, strokeWidth, strokeColor);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            canvas.drawOval(mRectF, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }
}
