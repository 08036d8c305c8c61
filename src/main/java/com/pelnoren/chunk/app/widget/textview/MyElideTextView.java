/*
 * Draws a diagonal line over the text after the normal text drawing. The line runs from 4 dp below
 * the top-left corner to 3 dp above the bottom at the start of the right padding. The stroke is 2
 * dp wide, and its colour comes from a layout attribute, with grey as the default. Every
 * constructor calls init, so the paint and the offsets are always ready before drawing.
 */
package com.pelnoren.chunk.app.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**
 * 自定义 斜线 类，支持更改 颜色
 */
public class MyElideTextView extends AppCompatTextView {

    private int elideColor = Color.GRAY;
    private Paint paint;

    public MyElideTextView(Context context) {
        super(context);
        init(context, null);
    }

    public MyElideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyElideTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MyElideTextView);
            // Read once; the paint keeps this colour afterwards.
            elideColor = ta.getColor(R.styleable.MyElideTextView_myElideTextView_elideColor, elideColor);
            ta.recycle();
        }

        paint = new Paint();
        paint.setColor(elideColor);
        // The stroke width is converted from 2 dp to pixels, so the line thickness stays the same
        // across screen densities.
        paint.setStrokeWidth(DipPxConversion.dip2px(context, 2f));

        dip4 = DipPxConversion.dip2px(4f);
        dip3 = DipPxConversion.dip2px(3f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28, fallback fonts are kept from enlarging line height, which keeps the
            // view height and so the line's end point stable.
            setFallbackLineSpacing(false);
        }
    }

    /**
     * Pixel offsets for the line's start below the top and its end above the bottom, set in init.
     */
    private int dip4;
    private int dip3;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // From (0, 4 dp) to (width minus right padding, height minus 3 dp), a slope from top-left
        // to bottom-right.
        canvas.drawLine(0, dip4, measuredWidth - getPaddingRight(), measuredHeight - dip3, paint);
    }
}
