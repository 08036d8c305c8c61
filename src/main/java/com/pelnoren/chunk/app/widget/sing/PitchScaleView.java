/*
 * Draws a horizontal slider scale of max + 1 short rounded bars, with a round thumb at the current
 * index and a reference label at the middle index, max / 2. onMeasure sizes the view and
 * precomputes one rectangle per bar, and onDraw colours each bar by where it lies between the
 * middle and the current index. A tap picks the nearest bar, and addition and subtraction step by
 * one; each path goes through setCurrent, which clamps, redraws and notifies the inherited
 * listener. An optional thumb bitmap replaces the drawn circle and is dropped when the layout
 * height changes or the view is detached.
 */
package com.pelnoren.chunk.app.widget.sing;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.util.Locale;

/**
 * function :音准刻度滑块
 */
public class PitchScaleView extends BaseProgressBar {
    
    /**
     * Called at the end of every onMeasure, after the bar positions are rebuilt, so getPitchX
     * already returns measured coordinates inside it.
     */
    public interface OnMeasureListener {
        /**
         * 控件测量完成
         */
        public void onMeasureCompleted();
    }
    
    /**
     * Shared by every draw step; each branch sets its colour just before drawing, so no colour
     * carries over between bars.
     */
    private final Paint paint = new Paint();
    //默认高度
    private final int HEIGHT_DEFAULT = DipPxConversion.dip2px(22);
    //默认标准线宽度
    private final int WIDTH_DEFAULT = DipPxConversion.dip2px(5);
    //默认普通线的高度
    private final int LINE_HEIGHT_DEFAULT = DipPxConversion.dip2px(16);
    
    /**
     * One rectangle per value 0..max, built in measureLineLocation; onDraw indexes it directly, so
     * it needs onMeasure to have run first.
     */
    private RectF[] rectFs;
    private int width, height;
    private int mLayoutHeight, mHalfHeight;
    /**
     * Horizontal distance in pixels between the centres of neighbouring bars.
     */
    private float interval;
    /**
     * Position of the last ACTION_DOWN, used on ACTION_UP to tell a tap from a drag.
     */
    private float rawX, rawY;
    /**
     * Subtracted from indices to form labels, e.g. with max 24 and offset 12 the middle reads "0"
     * and index 15 reads "+3".
     */
    private int valueOffset;
    /**
     * X of bar 0's centre, leaving room for the thumb radius at the left edge.
     */
    private float start;
    /**
     * Middle index, e.g. max 13 gives 6 because the shift truncates.
     */
    private int middleValue;
    private OnMeasureListener onMeasureListener;
    private int mColorOfSelected, mColorOfSelectedMiddle, mColorOfText, mColorOfNormal;
    /**
     * Text baseline Y, set in onSizeChanged so labels sit vertically centred.
     */
    private int mDrawTextY;
    /**
     * The sign is literal text and the number is passed through Math.abs, so index 9 with offset
     * 12 prints "-3", not "--3".
     */
    private final String largeFormat = "+%1$d";
    private final String smallFormat = "-%1$d";
    /**
     * Half the default height, so the thumb just fits a wrap_content height.
     */
    private final float mCircleRadius = HEIGHT_DEFAULT / 2f;
    /**
     * When present and not recycled, drawn in place of the plain circle.
     */
    private Bitmap mThumbBitmap;
    /**
     * Reacts only to a real, positive height change; the thumb bitmap is dropped because its
     * placement depends on the height. mHalfHeight is taken from the measured height field, not
     * from nowHeight.
     */
    private final OnLayoutChangeListener mLayoutListener = new OnLayoutChangeListener() {
        
        @Override
        public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
            int nowHeight = bottom - top;
            if (nowHeight == mLayoutHeight || nowHeight <= 0) {
                return;
            }
            mLayoutHeight = nowHeight;
            mHalfHeight = height >> 1;
            recycleBitmap();
        }
    };
    
    public PitchScaleView(final Context context) {
        super(context);
        init(context, null, -1);
    }
    
    public PitchScaleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }
    
    public PitchScaleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }
    
    public PitchScaleView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }
    
    /**
     * Colours start from resources and are replaced by any matching XML attributes; the selected
     * and middle colours always get the same value.
     */
    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        final Resources res = context.getResources();
        int colorOfSelected = ContextCompat.getColor(context, R.color.green);
        int colorOfNormal = ContextCompat.getColor(context, R.color.yc_15b);
        mColorOfText = ContextCompat.getColor(context, R.color.white);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PitchScaleView);
            if (a != null) {
                colorOfSelected = a.getColor(R.styleable.PitchScaleView_pitchScaleView_colorOfSelected, colorOfSelected);
                colorOfNormal = a.getColor(R.styleable.PitchScaleView_pitchScaleView_colorOfNormal, colorOfNormal);
                mColorOfText = a.getColor(R.styleable.PitchScaleView_pitchScaleView_colorOfText, mColorOfText);
                a.recycle();
            }
        }
        mColorOfNormal = colorOfNormal;
        mColorOfSelectedMiddle = colorOfSelected;
        mColorOfSelected = colorOfSelected;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(res.getDimension(R.dimen.font_minimum));
        paint.setTextAlign(Paint.Align.CENTER);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached; onDetachedFromWindow removes it and frees the bitmap, so
        // nothing outlives the window.
        addOnLayoutChangeListener(mLayoutListener);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnLayoutChangeListener(mLayoutListener);
        recycleBitmap();
    }
    
    @Override
    public void setCurrent(int current) {
        if (current > max) {
            current = max;
        } else if (current < 0) {
            current = 0;
        }
        if (this.current != current) {
            this.current = current;
            postInvalidate();
            if (listener != null) {
                listener.onSlideChanged(true, this.current);
            }
        }
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int w = widthSize;
        int h = heightSize;
        // With wrap_content the width is the thumb radius plus 480 px, rounded, e.g. a 22 px
        // radius gives 502.
        if (widthModel == MeasureSpec.AT_MOST || widthModel == MeasureSpec.UNSPECIFIED) {
            w = (int) (mCircleRadius + 480 + 0.5f);
        }
        if (heightModel == MeasureSpec.AT_MOST || heightModel == MeasureSpec.UNSPECIFIED) {
            h = HEIGHT_DEFAULT;
        }
        setMeasuredDimension(w, h);
        width = w;
        height = h;
        mHalfHeight = height >> 1;
        // Recomputed on every measure, so a new max takes effect at the next layout pass.
        middleValue = max >> 1;
        measureLineLocation();//测量每条线的位置
        if (onMeasureListener != null) {
            onMeasureListener.onMeasureCompleted();
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Half the height plus half of (-ascent - descent) puts the middle of the glyphs on the
        // view's centre line.
        mDrawTextY = (int) (h / 2f + (-fontMetrics.ascent - fontMetrics.descent) / 2 + 0.5f);
    }
    
    /**
     * 测量每条线的位置
     */
    private void measureLineLocation() {
        // Example: width 502, bar width 10, radius 22, max 24 gives start 27 and interval (502 -
        // 10 - 44) / 24 ≈ 18.67, so bar 24 is centred at 475, leaving 27 px on each side.
        rectFs = new RectF[max + 1];
        int standardWidth = WIDTH_DEFAULT;
        start = standardWidth / 2f + mCircleRadius;
        interval = (width - standardWidth - mCircleRadius * 2) / (float) max;
        // Bars are LINE_HEIGHT_DEFAULT tall and centred vertically.
        int top = (height >> 1) - (LINE_HEIGHT_DEFAULT >> 1);
        int bottom = (height >> 1) + (LINE_HEIGHT_DEFAULT >> 1);
        for (int i = 0; i <= max; i++) {
            final RectF rectF = new RectF(start + i * interval - standardWidth / 2f, top, start + i * interval + standardWidth / 2f, bottom);
            rectFs[i] = rectF;
        }
    }
    
    /**
     * The bitmap's top-left is offset by half the view height from the bar centre, so it is
     * centred only when its side equals the view height.
     */
    private void drawCircle(Canvas canvas, int i) {
        if (null != mThumbBitmap && !mThumbBitmap.isRecycled()) {
            canvas.drawBitmap(mThumbBitmap, rectFs[i].centerX() - mHalfHeight, rectFs[i].centerY() - mHalfHeight, paint);
        } else {
            paint.setColor(mColorOfSelected);
            canvas.drawCircle(rectFs[i].centerX(), rectFs[i].centerY(), mCircleRadius, paint);
        }
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        //画每条线
        for (int i = 0; i < rectFs.length; i++) {
            //当前值小于中间值
            if (current < middleValue) {
                if (i == current) {
                    drawCircle(canvas, i);//当前点的位置
                    paint.setColor(mColorOfText);
                    canvas.drawText(String.format(Locale.getDefault(), smallFormat, Math.abs(current - valueOffset)), rectFs[i].centerX(), mDrawTextY, paint);
                } else if (i == middleValue) {
                    //中间点的位置
                    paint.setColor(mColorOfSelectedMiddle);
                    canvas.drawText(String.valueOf(middleValue - valueOffset), rectFs[i].centerX(), mDrawTextY, paint);
                } else {
                    //其他点的位置
                    if (i > current && i < middleValue) {
                        //靠近中间区域
                        paint.setColor(mColorOfSelected);
                    } else {
                        //远离中间区域
                        paint.setColor(mColorOfNormal);
                    }
                    canvas.drawRoundRect(rectFs[i], WIDTH_DEFAULT / 2f, WIDTH_DEFAULT / 2f, paint);
                }
            } else {
                //大于中间值
                //当前点的位置
                if (current > middleValue) {
                    if (i == current) {
                        drawCircle(canvas, i);
                        paint.setColor(mColorOfText);
                        canvas.drawText(String.format(Locale.getDefault(), largeFormat, Math.abs(current - valueOffset)), rectFs[i].centerX(), mDrawTextY, paint);
                    } else if (i == middleValue) {
                        //中间点的位置
                        paint.setColor(mColorOfSelectedMiddle);
                        canvas.drawText(String.valueOf(middleValue - valueOffset), rectFs[i].centerX(), mDrawTextY, paint);
                    } else {
                        //其他点的位置
                        if (i < current && i > middleValue) {
                            //靠近中间区域
                            paint.setColor(mColorOfSelected);
                        } else {
                            //远离中间区域
                            paint.setColor(mColorOfNormal);
                        }
                        canvas.drawRoundRect(rectFs[i], WIDTH_DEFAULT / 2f, WIDTH_DEFAULT / 2f, paint);
                    }
                } else {
                    // Current equals the middle, so the thumb sits there with the unsigned middle
                    // label and every other bar takes the normal colour.
                    if (i == middleValue) {
                        drawCircle(canvas, i);
                        paint.setColor(mColorOfText);
                        canvas.drawText(String.valueOf(middleValue - valueOffset), rectFs[i].centerX(), mDrawTextY, paint);
                    } else {
                        paint.setColor(mColorOfNormal);
                        canvas.drawRoundRect(rectFs[i], WIDTH_DEFAULT / 2f, WIDTH_DEFAULT / 2f, paint);
                    }
                }
            }
        }
    }
    
    @Override
    public boolean performClick() {
        return super.performClick();
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A disabled view still consumes events but never changes the value.
        if (!isEnabled()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rawX = event.getX();
                rawY = event.getY();
                break;
            
            case MotionEvent.ACTION_UP:
                final float upX = event.getX();
                final float upY = event.getY();
                // Only a release within 20 px of the press counts as a tap; drags move nothing
                // because ACTION_MOVE is ignored.
                final double juli = Math.sqrt(Math.pow(upX - rawX, 2) + Math.pow(upY - rawY, 2));
                if (juli < 20) {
                    setCx(upX);
                }
                break;
            
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Example: x 200, start 27, interval 18.67 gives (200 - 27 + 9.33) / 18.67 ≈ 9.77, which
     * truncates to index 9.
     */
    private void setCx(float x) {
        // Adding half an interval before truncating rounds to the nearest line index. The x is
        // taken from the view's left edge while line 0 is centred at start, so start is removed
        // first; setCurrent clamps the result into 0..max.
        setCurrent((int) ((x - start + interval / 2) / interval));
    }
    
    /**
     * Centre of the current bar truncated to an int, e.g. current 9 gives 27 + 168 = 195.
     */
    public int getPitchX() {
        return (int) (start + interval * current);
    }
    
    /**
     * Steps by one through setCurrent, so at max nothing changes and no callback fires.
     */
    public void addition() {
        setCurrent(current + 1);
    }
    
    /**
     * At 0 the clamp keeps the value, so neither a redraw nor a callback happens.
     */
    public void subtraction() {
        setCurrent(current - 1);
    }
    
    /**
     * Does not invalidate; new labels appear on the next draw.
     */
    public void setValueOffset(int valueOffset) {
        this.valueOffset = valueOffset;
    }
    
    public void setOnMeasureListener(final OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }
    
    /**
     * Fills a thumbSize square with an inscribed oval shaded by a horizontal two-colour gradient;
     * the local paint keeps the shader off the shared field.
     */
    private void readBitmap(final int thumbSize) {
        mThumbBitmap = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mThumbBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0, thumbSize >> 1, thumbSize, thumbSize >> 1, 0xFFFF304F, 0xFFFF6F56, Shader.TileMode.CLAMP));
        RectF oval = new RectF();
        oval.set(0, 0, thumbSize, thumbSize);
        canvas.drawOval(oval, paint);
    }
    
    /**
     * Setting the field to null makes drawCircle fall back to the plain circle.
     */
    private void recycleBitmap() {
        if (null != mThumbBitmap && !mThumbBitmap.isRecycled()) {
            mThumbBitmap.recycle();
        }
        mThumbBitmap = null;
    }
}
