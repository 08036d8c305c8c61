/*
 * A plain View that draws a sequence of text pieces one after another on a single baseline, each
 * piece in its own typeface, at one shared size and colour. setInfoList stores the pieces, totals
 * their character count and redraws. onMeasure uses that count to estimate a height. onDraw paints
 * each non-null piece starting at the left padding and advances x by the measured width of the
 * piece it just drew.
 */
package com.pelnoren.chunk.app.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelnoren.party.R;

import java.util.List;

public class MultiTypefaceTextView extends View {

    private final Paint paint = new Paint();
    /**
     * Default size and colour from resources; the View superclass constructor has already run, so
     * getResources and getContext work in these initializers.
     */
    private float fontSize = getResources().getDimension(R.dimen.font_normal);
    private int textColor = ContextCompat.getColor(getContext(), R.color.yc_black);

    public MultiTypefaceTextView(Context context) {
        this(context, null);
    }

    public MultiTypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiTypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(context, attrs, defStyle);
    }

    private void initAttr(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiTypefaceTextView, defStyle, 0);
        // Attribute values override the defaults; a missing attribute falls back to the same
        // resource defaults.
        if (typedArray != null) {
            fontSize = typedArray.getDimension(R.styleable.MultiTypefaceTextView_multiTypefaceTextView_fontSize, context.getResources().getDimension(R.dimen.font_normal));
            textColor = typedArray.getColor(R.styleable.MultiTypefaceTextView_multiTypefaceTextView_textColor, ContextCompat.getColor(context, R.color.yc_black));
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec);
        int vertical = getPaddingTop() + getPaddingBottom();
        // Estimates characters per row by treating each character as fontSize wide. Example: a
        // width of 300 with no padding and a fontSize of 30 gives 10 per row.
        int perRow = Math.round((width - getPaddingLeft() - getPaddingRight()) * 1f / fontSize);
        // With 10 per row, 25 characters give floor(2.5) = 2 lines; fewer than 10 give 0, which
        // the next line raises to one line.
        int maxLine = perRow <= 0 ? 0 : (int) Math.floor(charCount * 1.0 / perRow);
        // Height is padding plus fontSize per estimated line, never less than one line.
        int height = (int) (vertical + fontSize * (maxLine <= 0 ? 1 : maxLine));
        setMeasuredDimension(width, height);
    }

    private int measure(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // AT_MOST uses the full offered size, since the spec size is never negative.
            result = Math.max(0, specSize);
        } else {
            // UNSPECIFIED yields 0, because min(0, size) is 0 for any non-negative size.
            result = Math.min(0, specSize);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (infoList == null || infoList.size() <= 0) return;
        paint.setColor(textColor);
        paint.setTextSize(fontSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Offset from the vertical centre to the baseline that centres the font box. Example: top
        // -30 and bottom 8 give 38 / 2 - 8 = 11, so the baseline sits 11 px below the centre.
        float fontHeight = 0 + (bottom - top) / 2 - bottom;
        float y = getHeight() / 2f + fontHeight;
        float total = getPaddingLeft();
        for (FormatInfo item : infoList) {
            // Null entries or null strings are skipped, matching how setInfoList counts
            // characters.
            if (item == null || item.str == null) continue;
            paint.setTypeface(item.typeface);
            canvas.drawText(item.str, total, y, paint);
            total += paint.measureText(item.str);
        }
    }

    private List<FormatInfo> infoList;
    private int charCount;

    public void setInfoList(List<FormatInfo> infoList) {
        // Count restarts so that replacing the list does not add to the old total.
        charCount = 0;
        this.infoList = infoList;
        if (infoList != null) {
            for (FormatInfo item : infoList) {
                if (item != null && item.str != null) {
                    charCount += item.str.length();
                }
            }
        }
        invalidate();
    }


    /**
     * Takes a dimension resource id, not a pixel size; the new size is read on the next measure
     * and draw.
     */
    public void setFontSize(int textSize) {
        fontSize = getResources().getDimension(textSize);
    }

    /**
     * Takes a colour resource id, resolved to a colour int here.
     */
    public void setTextColor(int textColor) {
        this.textColor = ContextCompat.getColor(getContext(), textColor);
    }

    /**
     * One drawn piece: its text and the typeface it is painted with.
     */
    public static class FormatInfo {
        private final String str;
        private final Typeface typeface;

        public FormatInfo(String str, Typeface typeface) {
            this.str = str;
            this.typeface = typeface;
        }
    }
}
