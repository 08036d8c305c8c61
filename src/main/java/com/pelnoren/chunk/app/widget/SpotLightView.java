package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkness with one spot of light: the spotlight drawable (drawableSize square) is drawn at the
 * spotlight translation and everything around it is covered with the dark colour.
 */
public class SpotLightView extends View {

    private static final int DARK_COLOR = 0xCC000000;

    private final Paint mDarkPaint = new Paint();
    private Drawable mSpotLightDrawable;
    private int mDrawableSize;
    private float mTranslationX;
    private float mTranslationY;

    public SpotLightView(Context context) {
        this(context, null);
    }

    public SpotLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDarkPaint.setColor(DARK_COLOR);
    }

    public int getDrawableSize() {
        return mDrawableSize;
    }

    public void setSpotLightDrawableSize(int size) {
        mDrawableSize = Math.max(0, size);
        invalidate();
    }

    public void setSpotLightDrawable(Drawable drawable) {
        mSpotLightDrawable = drawable;
        invalidate();
    }

    /**
     * Places the spotlight's top left corner, in pixels from the view's top left.
     */
    public void setSpotLightTranslation(float x, float y) {
        mTranslationX = x;
        mTranslationY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float left = mTranslationX;
        float top = mTranslationY;
        float right = left + mDrawableSize;
        float bottom = top + mDrawableSize;
        if (mSpotLightDrawable == null || mDrawableSize <= 0) {
            canvas.drawRect(0, 0, width, height, mDarkPaint);
            return;
        }
        canvas.drawRect(0, 0, width, Math.max(0, top), mDarkPaint);
        canvas.drawRect(0, Math.min(height, bottom), width, height, mDarkPaint);
        canvas.drawRect(0, top, Math.max(0, left), bottom, mDarkPaint);
        canvas.drawRect(Math.min(width, right), top, width, bottom, mDarkPaint);
        mSpotLightDrawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
        mSpotLightDrawable.draw(canvas);
    }
}
