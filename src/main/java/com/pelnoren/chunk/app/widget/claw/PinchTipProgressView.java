/*
 * Draws a horizontal progress bar split into equal segments, one per value in a scale array. Each
 * segment ends in a marker bitmap with a numeric label under it. setData supplies the scales and
 * the current count, and onDraw fills the bar up to a point interpolated inside the first segment
 * whose scale the count has not passed. It also picks a reached or unreached bitmap for each
 * marker. initAttrs reads XML attributes and loads both bitmaps once; the first bitmap's size
 * drives the measured height and all horizontal layout.
 */
package com.pelnoren.chunk.app.widget.claw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.party.R;

public class PinchTipProgressView extends View {
    private int mPinchCount;
    private int mProgressColor;
    private int mScaleTextColor;
    private int mProgressBgColor;
    /**
     * Read in order by onDraw, which treats each value as the upper bound of its segment and the
     * value before it as the lower bound. Interpolation therefore assumes each value is larger
     * than the previous one.
     */
    private int[] mScales;
    private RectF mProgressRectF;
    private RectF mBgRectF;
    private Bitmap mProgressBitmap;
    private Bitmap mProgressBgBitmap;
    private int mProgressBitmapWidth;
    private int mProgressBitmapHeight;
    private TextPaint mProgressPaint;
    private TextPaint mProgressBgPaint;
    private int mProgressBgHeight;
    private int mProgressHeight;
    private int mScaleTextSize;
    private int mScaleTextMarginTop;
    private int mProgressCornerRadius;
    private TextPaint mTextPaint;
    private String mPinchUnit;
    private Paint.FontMetrics mTextFontMetrics;
    private int mPinchUnitTextDrawHeight;
    /**
     * Pixels subtracted from the bar's end, and added back in the interpolation span, so the fill
     * can reach into the edge of a marker bitmap.
     */
    private int mProgressBitmapTransparentWidth;

    public PinchTipProgressView(Context context){
        this(context,null);
    }

    public PinchTipProgressView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public PinchTipProgressView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initAttrs(context,attrs,defStyleAttr);
    }

    /**
     * Only the three colors get code defaults. Without attrs, the dimension fields stay zero and
     * mPinchUnit stays null. The fallback dimensions below are raw pixels, not dp.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        mProgressBgColor = 0xff45a7e4;
        mProgressColor = 0xffff9898;
        mScaleTextColor = 0xff333333;
        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PinchTipProgressView);
            if (null != array){
                mProgressBgColor = array.getColor(R.styleable.PinchTipProgressView_progressBgColor, mProgressBgColor);
                mProgressColor = array.getColor(R.styleable.PinchTipProgressView_progressColor, mProgressColor);
                mProgressBgHeight = array.getDimensionPixelSize(R.styleable.PinchTipProgressView_progressBgHeight,8);
                mProgressHeight = array.getDimensionPixelSize(R.styleable.PinchTipProgressView_progressHeight,12);
                mScaleTextColor = array.getColor(R.styleable.PinchTipProgressView_scaleTextColor,mScaleTextColor);
                mScaleTextSize = array.getDimensionPixelSize(R.styleable.PinchTipProgressView_scaleTextSize, 10);
                mScaleTextMarginTop = array.getDimensionPixelSize(R.styleable.PinchTipProgressView_scaleTextMarginTop, 5);
                mProgressCornerRadius = array.getDimensionPixelSize(R.styleable.PinchTipProgressView_scaleTextMarginTop, 3);
                mPinchUnit = array.getString(R.styleable.PinchTipProgressView_pinchUnit);
                mPinchCount = array.getInt(R.styleable.PinchTipProgressView_pinchCount, 0);
                mProgressBitmapTransparentWidth = array.getDimensionPixelSize(R.styleable.PinchTipProgressView_progressBitmapTransparent, 10);
                array.recycle();
            }
        }
        // Both bitmaps are decoded here, once per view. Only the first bitmap's width and height
        // are kept, and every layout step uses them for both bitmaps.
        mProgressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.c_room_popup_clipsend_achieve);
        mProgressBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.c_room_popup_clipsend_insufficient);
        mProgressBitmapHeight = mProgressBitmap.getHeight();
        mProgressBitmapWidth = mProgressBitmap.getWidth();
        mProgressBgPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mProgressBgPaint.setColor(mProgressBgColor);
        mProgressPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setColor(mProgressColor);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mScaleTextSize);
        mTextPaint.setColor(mScaleTextColor);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextFontMetrics = mTextPaint.getFontMetrics();
        // Height of one text line from ascent to descent, rounded up. onDraw adds it below the
        // marker row to place the label baseline.
        mPinchUnitTextDrawHeight = (int) Math.ceil(mTextFontMetrics.descent - mTextFontMetrics.ascent);
        // Sample scales give the layout editor something to draw, since setData is not called
        // there.
        if (isInEditMode()){
            setData(new int[]{1,2,10,11},mPinchCount);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Desired height is the bitmap row, the label margin, one full text line (top to bottom)
        // and vertical padding. For example, 40 + 5 + 14 + 0 gives 59 px.
        int height = (int) (mProgressBitmapHeight + mScaleTextMarginTop + (mTextFontMetrics.bottom - mTextFontMetrics.top) + getPaddingTop() + getPaddingBottom());
        switch (heightMode){
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                // With AT_MOST the view takes the smaller of the desired and allowed height; with
                // UNSPECIFIED it keeps the desired height.
                height = Math.min(heightSize, height);
                break;
            default:
                break;
        }
        // Width takes the size from the measure spec, without its mode bits.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    /**
     * Keeps the caller's array reference rather than a copy. postInvalidate lets this be called
     * from a non-UI thread.
     */
    public void setData(int[] scales, int pinchCount){
        mScales = scales;
        mPinchCount = pinchCount;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null == mScales || mScales.length < 1){
            return;
        }

        int previousScale = 0;
        int mode = 0;
        int startDrawX = getPaddingLeft();
        // Segment width, rounded to the nearest pixel. For example, 400 px of content and 4 scales
        // give 100.
        int scaleW = (int) ((getWidth() - getPaddingRight() - startDrawX) * 1.0f / mScales.length + 0.5f);
        // Centers the background track vertically on the marker bitmap row. For example, a 40 px
        // bitmap and an 8 px track give top = 16 + paddingTop.
        int top = (mProgressBitmapHeight -  mProgressBgHeight)/2 + getPaddingTop();
        // The track ends half a bitmap width before the right padding, and its radius of half its
        // height gives rounded ends.
        mBgRectF = new RectF(startDrawX, top, getWidth() - getPaddingRight() - mProgressBitmapWidth/2.0f, top + mProgressBgHeight);
        canvas.drawRoundRect(mBgRectF,mProgressBgHeight/2,mProgressBgHeight/2,mProgressBgPaint);
        int progressTop = (mProgressBitmapHeight -  mProgressHeight)/2 + getPaddingTop();
        // Advance over reached scales, then interpolate within the first scale not yet exceeded
        for (int i : mScales){
            // Worked case: scales {1,2,10,11}, count 5, scaleW 100, bitmap width 40, transparent
            // width 10. Scales 1 and 2 are passed, leaving x at 200. At scale 10, x becomes 190 +
            // (3/8)·(100−40+20) = 220.
            if (mPinchCount <= i) {
                int start = previousScale;
                int end = i;
                if (startDrawX > getPaddingLeft()){
                    startDrawX -= mProgressBitmapTransparentWidth;
                    startDrawX = (int) (startDrawX + ((mPinchCount - start) * 1.0f / (end-start)) * (scaleW - mProgressBitmapWidth + mProgressBitmapTransparentWidth * 2));
                }else{
                    // In the first segment there is no earlier marker to reach into, so only one
                    // transparent width is added to the span.
                    startDrawX = (int) (startDrawX + ((mPinchCount - start) * 1.0f / (end-start)) * (scaleW - mProgressBitmapWidth + mProgressBitmapTransparentWidth));
                }
                mode = 1;
                break;
            }
            startDrawX += scaleW;
            previousScale = i;
        }
        // When the count is above every scale, the loop never breaks. The bar then ends one
        // transparent width before the right edge of the last segment.
        if (mode == 0){
           startDrawX -= mProgressBitmapTransparentWidth;
        }
        mProgressRectF = new RectF(getPaddingLeft(),progressTop, startDrawX, progressTop + mProgressHeight);
        canvas.drawRoundRect(mProgressRectF,mProgressCornerRadius,mProgressCornerRadius,mProgressPaint);

        // Marker k, counting from zero, ends at paddingLeft + (k+1)·scaleW. Each bitmap is drawn
        // with its right edge there.
        startDrawX = getPaddingLeft() + scaleW;
        for (int i : mScales){
            // An unset pinchUnit attribute leaves mPinchUnit null, and the label then shows only
            // the number.
            String text = i + (null == mPinchUnit ? "" : mPinchUnit);
           // A scale counts as reached when it is at or below the count, the same boundary the
           // fill loop uses.
           if (i <= mPinchCount) {
               canvas.drawBitmap(mProgressBitmap, startDrawX - mProgressBitmapWidth, getPaddingTop(), null);
               float textWidth = mTextPaint.measureText(text);
               // Both branches give x = startDrawX − (bitmapWidth + textWidth)/2, centering the
               // label under the bitmap. The baseline sits one full text height below the margin.
               if (textWidth < mProgressBitmapWidth) {
                   canvas.drawText(text, startDrawX - mProgressBitmapWidth + (mProgressBitmapWidth - textWidth)/2.0f, getPaddingTop() + mProgressBitmapHeight + mScaleTextMarginTop + mPinchUnitTextDrawHeight, mTextPaint);
               } else {
                   canvas.drawText(text, startDrawX - textWidth + (textWidth-mProgressBitmapWidth)/2.0f, getPaddingTop() + mProgressBitmapHeight + mScaleTextMarginTop + mPinchUnitTextDrawHeight, mTextPaint);
               }
           }else{
               // Offset uses the bitmap width, as for the reached bitmap.
               canvas.drawBitmap(mProgressBgBitmap, startDrawX - mProgressBitmapWidth, getPaddingTop(), null);
               // Label placement repeats the reached case, so labels line up whether or not their
               // scale is reached.
               float textWidth = mTextPaint.measureText(text);
               if (textWidth < mProgressBitmapWidth) {
                   canvas.drawText(text, startDrawX - mProgressBitmapWidth + (mProgressBitmapWidth - textWidth)/2.0f, getPaddingTop() + mProgressBitmapHeight + mScaleTextMarginTop + mPinchUnitTextDrawHeight, mTextPaint);
               } else {
                   canvas.drawText(text, startDrawX - textWidth + (textWidth-mProgressBitmapWidth)/2.0f, getPaddingTop() + mProgressBitmapHeight + mScaleTextMarginTop + mPinchUnitTextDrawHeight, mTextPaint);
               }
           }
            startDrawX += scaleW;
        }
    }
}
