/*
 * Draws an optional diagonal strike line across the view, from the bottom-left corner to the
 * top-right corner, with each end inset by a padding. Line width, color, padding and the on/off
 * flag are read once from DeleteLineView XML attributes into a single Paint during construction.
 * After that, only the flag can be changed, through setDrawDeleteLine.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.party.R;

public class DeleteLineView extends View {
    private boolean drawDeleteLine = false;
    private int deleteLineWidth;
    private int deleteLineColor;
    private int drawDeleteLinePadding;
    private Paint mPaint;

    public DeleteLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    public DeleteLineView(Context context) {
        // Chains with null attributes, so initAttrs keeps every default and the line stays off.
        this(context, null);
    }

    public DeleteLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Defaults are set first so they act as fallbacks for attributes missing from the XML. With
     * the defaults, a line would have width 0, which Paint draws as a hairline, and color 0, which
     * is fully transparent.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        drawDeleteLine = false;
        deleteLineWidth = 0;
        deleteLineColor = 0;
        drawDeleteLinePadding = 0;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.pelnoren.party.R.styleable.DeleteLineView);
            if (typedArray != null) {
                drawDeleteLine = typedArray.getBoolean(com.pelnoren.party.R.styleable.DeleteLineView_drawDeleteLine, drawDeleteLine);
                deleteLineWidth = typedArray.getDimensionPixelSize(com.pelnoren.party.R.styleable.DeleteLineView_deleteLineWidth, deleteLineWidth);
                drawDeleteLinePadding = typedArray.getDimensionPixelSize(com.pelnoren.party.R.styleable.DeleteLineView_drawDeleteLinePadding, drawDeleteLinePadding);
                deleteLineColor = typedArray.getColor(com.pelnoren.party.R.styleable.DeleteLineView_deleteLineColor, deleteLineColor);
                typedArray.recycle();
            }
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(deleteLineWidth);
        mPaint.setColor(deleteLineColor);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawDeleteLine) {
            // Padding insets both ends on both axes: on a 100x40 view with padding 4, the line
            // runs from (4,36) to (96,4).
            canvas.drawLine(drawDeleteLinePadding,
                    getHeight() - drawDeleteLinePadding,
                    getWidth() - drawDeleteLinePadding,
                    drawDeleteLinePadding,
                    mPaint);
        }
    }

    public void setDrawDeleteLine(boolean drawDeleteLine) {
        // Redraws only when the flag actually changes; postInvalidate also works off the UI
        // thread.
        if (drawDeleteLine != this.drawDeleteLine) {
            this.drawDeleteLine = drawDeleteLine;
            postInvalidate();
        }
    }
}
