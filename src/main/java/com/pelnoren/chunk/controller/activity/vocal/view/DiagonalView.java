/*
 * Draws one straight line, one dp thick, from the bottom-left corner to the top-right corner, in
 * the color given to setColor or a fixed default.
 */
package com.pelnoren.chunk.controller.activity.vocal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.chunk.app.utils.DipPxConversion;

public class DiagonalView extends View {

    Paint paint;
    private int colorId;

    public DiagonalView(Context context) {
        this(context, null);
    }

    public DiagonalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiagonalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DipPxConversion.dip2px(getContext(), 1f));
    }

    /**
     * Takes a color value, not a resource id, because paint.setColor uses it directly. 0 selects
     * the default, so fully transparent cannot be chosen. invalidate redraws the view with the new
     * color.
     */
    public void setColor(int colorId){
        this.colorId = colorId;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.colorId != 0) {
            paint.setColor(this.colorId);
        }else {
            paint.setColor(0xFFEE4F84);
        }
        // Since y grows downward, going from height to 0 runs from bottom-left to top-right.
        canvas.drawLine(0, getHeight(), getWidth(),0, paint);
    }
}
