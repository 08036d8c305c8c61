package com.pelnoren.chunk.app.base;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view: an AppCompat text view, so the app's theme, text appearances and fonts
 * reach it, with a switch for synthetic bold.
 */
public class BaseTextView extends AppCompatTextView {

    public BaseTextView(Context context) {
        super(context);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draws the text with synthetic bold (or without it) and redraws.
     */
    public void setFakeBoldText(boolean fakeBold) {
        TextPaint paint = getPaint();
        if (paint != null && paint.isFakeBoldText() != fakeBold) {
            paint.setFakeBoldText(fakeBold);
            invalidate();
        }
    }

    /**
     * Sets the text size in pixels.
     */
    public void setTextSizePx(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
