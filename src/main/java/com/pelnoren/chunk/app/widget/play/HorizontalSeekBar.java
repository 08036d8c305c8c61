/*
 * Draws a horizontal seek bar over the state kept by BaseSeekBar. It paints a full-width
 * background trail, a secondary trail, a current-progress trail ending at cx, an optional one-dip
 * vertical marker and finally the thumb bitmap. The secondary and marker values come from XML
 * attributes in init or from their setters. Each setter range-checks against max and calls
 * invalidate only when the stored value changes, so onDraw picks up the change on the next frame.
 * Geometry such as lineLeft, lineRight, cx, cy and max is read from the base class and not set
 * here.
 */
package com.pelnoren.chunk.app.widget.play;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class HorizontalSeekBar extends BaseSeekBar {

    private final RectF mRectFOfTrailBg = new RectF();
    private final RectF mRectFOfTrailSd = new RectF();
    private final RectF mRectFOfTrailCt = new RectF();

    private Paint paintTrailBg;
    private Paint paintTrailSd;
    private Paint paintTrailCt;
    private Paint paintVoiceStart;

    /**
     * Kept within 0..max by setSecondProgress; 0 draws a zero-width secondary trail.
     */
    private int secondProgress = 0;
    /**
     * 0 means no marker; setVoiceStart only ever stores values strictly between 0 and max.
     */
    private int voiceStart = 0;


    public HorizontalSeekBar(Context context) {
        super(context);
        init(context,null);
    }

    public HorizontalSeekBar(Context context, AttributeSet attr) {
        super(context, attr);
        init(context,attr);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSeekBar);
            // The raw value is written first, so the setter on the next line changes it and
            // invalidates only when it must clamp it.
            secondProgress = a.getInteger(R.styleable.HorizontalSeekBar_horizontalSeekBar_secondProgress, 0);
            setSecondProgress(secondProgress);
            setVoiceStart(a.getInteger(R.styleable.HorizontalSeekBar_horizontalSeekBar_voiceStart,0));
            a.recycle();
        }

        // Paints are built after the attributes are read; invalidate from the setters above only
        // schedules a later draw, so no paint is used before this point.
        paintTrailBg = new Paint();
        paintTrailBg.setColor(ContextCompat.getColor(context, R.color.color_10white));
        paintTrailBg.setAntiAlias(true);

        paintTrailSd = new Paint();
        paintTrailSd.setColor(ContextCompat.getColor(context, R.color.color_10white));
        paintTrailSd.setAntiAlias(true);

        paintTrailCt = new Paint();
        paintTrailCt.setColor(ContextCompat.getColor(context, R.color.yc_red));
        paintTrailCt.setAntiAlias(true);

        paintVoiceStart = new Paint();
        paintVoiceStart.setColor(ContextCompat.getColor(context,R.color.white));
        paintVoiceStart.setStrokeWidth(DipPxConversion.dip2px(context,1));
        paintVoiceStart.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layers go back to front, each rectangle painting over the earlier ones, so the thumb
        // drawn last sits on top of all trails.
        mRectFOfTrailBg.set(lineLeft, (measuredHeight - HEIGHT_TRAIL) / 2f, lineRight, (measuredHeight + HEIGHT_TRAIL) / 2f);
        canvas.drawRoundRect(mRectFOfTrailBg, HEIGHT_TRAIL / 2f, HEIGHT_TRAIL / 2f, paintTrailBg);

        // Multiplying before dividing keeps integer precision: lineLeft 20, lineRight 220, max 100
        // and secondProgress 30 give 200*30/100 = 60, so the secondary trail spans 20..80.
        int secondWidth = (lineRight - lineLeft) * secondProgress / max;
        mRectFOfTrailSd.set(lineLeft, (measuredHeight - HEIGHT_TRAIL) / 2f, lineLeft + secondWidth, (measuredHeight + HEIGHT_TRAIL) / 2f);
        canvas.drawRoundRect(mRectFOfTrailSd, HEIGHT_TRAIL / 2f, HEIGHT_TRAIL / 2f, paintTrailSd);

        mRectFOfTrailCt.set(lineLeft, (measuredHeight - HEIGHT_TRAIL) / 2f, cx, (measuredHeight + HEIGHT_TRAIL) / 2f);
        canvas.drawRoundRect(mRectFOfTrailCt, HEIGHT_TRAIL / 2f, HEIGHT_TRAIL / 2f, paintTrailCt);

        // Zero is the only value skipped, since the field starts at 0 and the setter stores
        // nothing outside 1..max-1.
        if (voiceStart != 0){
            // Scales voiceStart over progressWidth, then shifts by progressLeft minus the gap
            // between RADIUS_CIRCLE and PADDING_LEFT, so the marker is placed from progressLeft
            // rather than lineLeft.
            float voiceX = (progressWidth * voiceStart) / max + (progressLeft - (RADIUS_CIRCLE - PADDING_LEFT));
            canvas.drawLine(voiceX,(measuredHeight - HEIGHT_TRAIL) / 2f,voiceX,(measuredHeight + HEIGHT_TRAIL) / 2f,paintVoiceStart);
        }

        // The thumb square is centred on (cx, cy) with side 2*RADIUS_CIRCLE, and the bitmap is
        // scaled into it.
        circleRect.set(cx - RADIUS_CIRCLE, cy - RADIUS_CIRCLE, cx + RADIUS_CIRCLE, cy + RADIUS_CIRCLE);
        canvas.drawBitmap(bitmap, null, circleRect, paintCircle);
    }

    public void setSecondProgress(int secondProgress) {
        // Out-of-range input is clamped, not rejected: with max 100, 150 becomes 100 and -5
        // becomes 0.
        if(secondProgress > max) secondProgress = max;
        else if(secondProgress < 0) secondProgress = 0;
        if(this.secondProgress != secondProgress) {
            this.secondProgress = secondProgress;
            invalidate();
        }
    }

    public void setVoiceStart(int voiceStart) {
        // Values at or beyond either bound are ignored and the previous marker stays, so passing 0
        // cannot remove a marker once one is set.
        if(voiceStart > 0 && voiceStart < max) {
            if(this.voiceStart != voiceStart) {
                this.voiceStart = voiceStart;
                invalidate();
            }
        }
    }
}
