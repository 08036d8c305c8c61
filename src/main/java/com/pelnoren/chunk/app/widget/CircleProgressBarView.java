/*
 * Draws a circular progress indicator in layers: a background disc whose colour follows the
 * pressed state, a ring track, optional centred text, and then either a stroked arc starting at
 * the top or a pie wedge starting at the right, depending on style. The constructor reads
 * appearance from XML attributes, and setters can change it later. setProgress clamps progress to
 * 0..max and rewrites the text as a percentage. onDraw reuses one Paint and resets its colour,
 * style and width before each shape. onTouchEvent forces redraws on press and release so the
 * pressed colour appears.
 */
package com.pelnoren.chunk.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.util.Locale;

/**
 * @description:圆形进度
 */
public class CircleProgressBarView extends View {

    private int roundColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private float roundProgressWidth;
    private int max;
    private int progress;
    private boolean textIsDisplayable;
    private boolean clockwise;
    /**
     * STROKE (0) or FILL (1). Any other value draws the background and track but no text and no
     * progress.
     */
    private int style;
    private String text = "";
    public static final int STROKE = 0;
    public static final int FILL = 1;
    /**
     * Gap between the view's edge and the circles. It stays zero unless setOuterBackgroundWidth is
     * called.
     */
    private float outerBackgroundWidth = 0.0f;
    /**
     * Shared by every drawing step. Each step sets the attributes it needs, so a missing reset
     * lets the previous shape's style carry into the next.
     */
    protected Paint paint = new Paint();
    private int backgroundColor;
    private int backgroundPressColor;

    public CircleProgressBarView(Context context) {
        this(context, null);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CircleProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by their position in the styleable array, so each position must
        // match the order in which the attributes are declared.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CircleProgressBarView);
        Resources resources = context.getResources();
        roundColor = mTypedArray.getColor(5,
                resources.getColor(R.color.lightspaceline));
        roundProgressColor = mTypedArray.getColor(6, resources.getColor(R.color.red));
        // This may be null when the attribute is absent; onDraw's isEmpty test covers that case.
        text = mTypedArray.getString(10);
        textColor = mTypedArray.getColor(11, 0xffff0000);
        textSize = mTypedArray.getDimension(13,
                resources.getDimension(R.dimen.font_min));
        roundWidth = mTypedArray.getDimension(8, DipPxConversion.dipToPx(context, 2));
        roundProgressWidth = mTypedArray.getDimension(7, DipPxConversion.dipToPx(context, 3));
        max = mTypedArray.getInteger(3, 100);
        progress = mTypedArray.getInteger(4, 0);
        textIsDisplayable = mTypedArray.getBoolean(12, true);
        clockwise = mTypedArray.getBoolean(2, true);
        style = mTypedArray.getInt(9, 0);
        backgroundColor = mTypedArray.getColor(0, resources.getColor(android.R.color.white));
        // Reads the pressed-color attribute at index 1.
        backgroundPressColor = mTypedArray.getColor(1, resources.getColor(R.color.circlegray));
        mTypedArray.recycle();

    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre_x = getWidth() / 2.0f;
        float centre_y = getHeight() / 2.0f;
        // ratio is the circle radius: half the smaller side, minus the outer gap, minus half the
        // stroke, so the stroke stays inside the view. For a 100x80 px view with a 4 px ring and
        // no gap, the centre is (50,40) and the radius is 40 - 0 - 2 = 38.
        float ratio;
        if (centre_x >= centre_y) {
            ratio = centre_y - outerBackgroundWidth - roundWidth / 2;
        } else {
            ratio=centre_x - outerBackgroundWidth - roundWidth /2;
        }

        // Both circles are skipped in the layout editor preview. The disc is filled and also
        // stroked with roundWidth, so it reaches the outer edge of the track.
        if (!isInEditMode()) {//预览
            if (isPressed()) {
                paint.setColor(backgroundPressColor);
            } else {
                paint.setColor(backgroundColor);
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(roundWidth);
            paint.setAntiAlias(true);
            canvas.drawCircle(centre_x, centre_y, ratio, paint);
        }
        if (!isInEditMode()) {//预览
            // The track is drawn over the disc with the same radius and width, so only its outline
            // colour differs.
            paint.setColor(roundColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(roundWidth);
            paint.setAntiAlias(true);
            canvas.drawCircle(centre_x, centre_y, ratio, paint);
        }
        // Text is drawn filled, with zero stroke width and the default bold typeface.
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setStyle(Paint.Style.FILL);
        // Text appears only in STROKE style, and only when it is displayable and non-empty. Lines
        // are split on newline characters.
        if (textIsDisplayable && !TextUtils.isEmpty(text) && style == STROKE) {
            String[] texts = text.split("\n");
            if (texts.length == 1) {
                float textWidth = paint.measureText(text);
                // A single line is centred horizontally. Its baseline sits half a text size below
                // the centre.
                canvas.drawText(text, centre_x - textWidth / 2, centre_y +
                        textSize / 2.0f, paint);
            } else {
                // The first baseline uses integer division for texts.length / 2. With centre_y 50
                // and textSize 20, two lines give 50 - 20 + 20 = 50 and are drawn at 50 and 70;
                // three lines give 50 - 30 + 20 = 40 and are drawn at 40, 60 and 80.
                float mPosY = centre_y - texts.length * textSize / 2.0f + (texts.length / 2) * textSize;
                for (int i = 0; i < texts.length; i++) {
                    String text = texts[i];

                    // Empty lines, such as those from consecutive newlines, are not drawn but
                    // still take up their row.
                    if (!TextUtils.isEmpty(text)) {
                        float textWidth = paint.measureText(text);
                        canvas.drawText(text, centre_x - textWidth / 2, i == 0 ? mPosY : i * textSize + mPosY, paint);
                    }

                }
            }
        }
        paint.setStrokeWidth(roundProgressWidth);
        paint.setColor(roundProgressColor);
        paint.setAntiAlias(true);
        // The radius is recomputed with the progress stroke width so the arc stays inside the view
        // even when it is wider than the track. In the 100x80 example, a 6 px progress stroke
        // gives 40 - 3 = 37.
        if (centre_x >= centre_y) {
            ratio = centre_y - outerBackgroundWidth - roundProgressWidth / 2;
        } else {
            ratio=centre_x - outerBackgroundWidth - roundProgressWidth /2;
        }

        // Stops before the arc when max is zero or less, because the sweep divides by max.
        if (max <= 0) {
            return;
        }
        RectF oval = new RectF(centre_x - ratio, centre_y - ratio, centre_x + ratio, centre_y + ratio);
        switch (style) {
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                if (clockwise) {
                    // The sweep uses integer arithmetic: 1 of 3 gives 120 degrees, and 1 of 7
                    // gives 51. A start of -90 is twelve o'clock, and the negated sweep runs
                    // counter-clockwise.
                    canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
                } else {
                    canvas.drawArc(oval, -90, -360 * progress / max, false, paint);
                }
                break;
            }
            case FILL: {
                // FILL draws a pie wedge with useCenter true, starting at three o'clock. Zero
                // progress draws nothing.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (0 != progress) {
                    if (clockwise) {
                        canvas.drawArc(oval, 0, 360 * progress / max, true, paint);
                    } else {
                        canvas.drawArc(oval, 0, -360 * progress / max, true, paint);
                    }
                }
                break;
            }
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Zero is accepted; it makes both setProgress methods ignore every call and onDraw skip the
     * arc.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Clamps to 0..max, then stores only when max is positive. The text becomes a truncated
     * percentage padded to two characters: 37 of 200 gives 18.5, shown as "18%", and 5 of 100
     * gives " 5%". Any text set earlier is replaced.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max && max > 0) {
            this.progress = progress;
            this.text = String.format(Locale.ENGLISH, "%2d%%", (int) ((progress / (float) max) * 100));
            invalidate();
        }
    }

    /**
     * Same clamping as setProgress(int), but the caller's text is shown instead of a percentage.
     * With max at zero, neither value changes.
     */
    public synchronized void setProgress(int progress, String text) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max && max > 0) {
            this.progress = progress;
            this.text = text;
            invalidate();
        }
    }

    public int getCricleColor() {
        return roundColor;
    }

    /**
     * Like the other plain setters, this only stores the value. It appears at the next redraw,
     * which these setters do not request.
     */
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public String getText() {
        return text;
    }

    /**
     * Resets progress to 0, so no arc is drawn and only the text remains.
     */
    public void setText(String text) {
        this.text = text;
        progress = 0;
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setRoundProgressWidth(float roundProgressWidth) {
        this.roundProgressWidth = roundProgressWidth;
    }

    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Stores the disc colour used by onDraw only. The superclass method is not called, so the
        // view's own background is left as it is.
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundPressColor() {
        return backgroundPressColor;
    }

    public void setBackgroundPressColor(int backgroundPressColor) {
        this.backgroundPressColor = backgroundPressColor;
    }

    /**
     * @param outerBackgroundWidth 外圈留出的宽度
     * @description 画的是一个同心圆，如果想要展示出带进度的圆，那么需要另一个圆来做背景
     */
    public void setOuterBackgroundWidth(float outerBackgroundWidth) {
        // Shrinks both the track radius and the arc radius by this amount at the next draw.
        this.outerBackgroundWidth = outerBackgroundWidth;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Redraws on press and release so onDraw reads isPressed and switches the disc colour. The
        // event is still passed to View, which keeps normal click handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            invalidate();
        }

        return super.onTouchEvent(event);
    }
}
