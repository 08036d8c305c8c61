/*
 * Draws a horizontal strike line through the vertical middle of the text after the normal text
 * drawing. The line runs from the left edge to the start of the right padding. Its colour and
 * stroke width come from layout attributes, with grey and 2 as defaults.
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

import com.pelnoren.party.R;

public class ElideTextView extends AppCompatTextView {

    /**
     * Defaults used when the view is built in code or the attributes are absent.
     */
    private int elideColor = Color.GRAY;
    private int elideWidth = 2;
    private Paint paint;

    public ElideTextView(Context context) {
        this(context, null);
    }

    public ElideTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElideTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ElideTextView);
            elideColor = ta.getColor(R.styleable.ElideTextView_elideTextView_elideColor, elideColor);
            elideWidth = ta.getColor(R.styleable.ElideTextView_elideTextView_elideWidth, elideWidth);
            ta.recycle();
        }

        paint = new Paint();
        paint.setColor(elideColor);
        // Paint settings are fixed here; changing elideColor or elideWidth later has no effect on
        // the drawn line.
        paint.setStrokeWidth(elideWidth);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28, fallback fonts are kept from enlarging line height, so the text's
            // vertical centre stays predictable for the middle line.
            setFallbackLineSpacing(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the line lies on top of it.
        super.onDraw(canvas);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        //onMeasure虽然结束但尚未绘制,因此才用getMeasuredHeight
        canvas.drawLine(0, measuredHeight / 2, measuredWidth - getPaddingRight(), measuredHeight / 2, paint);
    }
}
