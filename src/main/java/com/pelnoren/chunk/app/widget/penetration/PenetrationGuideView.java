/*
 * Draws a dimmed overlay with one rounded-rectangle hole and reports whether a tap landed in the
 * hole or on the overlay. A PenetrationGuideViewDrawTouchTask supplies the hole's rectangle, its
 * corner radii, a background colour resource and the PenetrationTouchCallback. onDraw fills the
 * view with the colour and then erases the hole, and onTouchEvent tests the press position against
 * the same rectangle. The step set through setPenetrationGuideStep is passed unchanged to both
 * callback methods.
 */
package com.pelnoren.chunk.app.widget.penetration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelnoren.party.R;

/**
 * 带有镂空功能View
 */
public class PenetrationGuideView extends View {

    /**
     * 画画笔背景
     */
    private int mDrawBackgroundColor = Color.TRANSPARENT;

    /**
     * Value handed to the callback on each tap; this view does not read it otherwise.
     */
    private int mMusicInstrumentAccompaniedGuideStep;

    /**
     * 画画笔
     */
    private final Paint mPenetratingBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 镂空模式画笔
     */
    private final PorterDuffXfermode porterDuffXf;

    /**
     * 镂空回调
     */
    private PenetrationGuideViewDrawTouchTask touchTask;


    /**
     * Position of the last ACTION_DOWN; the hit test on ACTION_UP uses this, not the release
     * position.
     */
    private float touchEventX;
    private float touchEventY;
    public PenetrationGuideView(Context context) {
        this(context, null);
    }

    public PenetrationGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PenetrationGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PenetrationGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPenetratingBrushPaint.setStyle(Paint.Style.FILL);
        mPenetratingBrushPaint.setColor(Color.TRANSPARENT);
        // DST_IN keeps the destination only where the source has alpha, so drawing the transparent
        // brush with it erases the background inside the shape.
        porterDuffXf = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mDrawBackgroundColor = ContextCompat.getColor(context,R.color.yc_black_40);
        // A software layer gives the view its own bitmap, so the erase acts on this view's pixels.
        setLayerType(LAYER_TYPE_SOFTWARE,null);
    }





    public PenetrationGuideView setPenetrationGuideStep(int currentGuideStep) {
        this.mMusicInstrumentAccompaniedGuideStep = currentGuideStep;
        return this;
    }

    /**
     * The argument is resolved as a colour resource id; if the lookup throws, the previous colour
     * is kept, so a task built without a colour (id 0) leaves the constructor's default.
     */
    private PenetrationGuideView setDrawBackgroundColor(int drawBackgroundColor) {
        try {
            mDrawBackgroundColor = ContextCompat.getColor(getContext(), drawBackgroundColor);
        }catch (Exception e){

        }
        return this;
    }

    /**
     * A null task is ignored, so an existing task cannot be cleared through this method.
     */
    public PenetrationGuideView setPenetrationGuideViewDrawTouchTask(PenetrationGuideViewDrawTouchTask penetrationGuideViewDrawTouchTask) {
        if (penetrationGuideViewDrawTouchTask != null) {
            this.touchTask = penetrationGuideViewDrawTouchTask;
            setDrawBackgroundColor(this.touchTask.getColor());
            invalidate();
        }
        return this;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();
        // Without a task or callback the default View handling applies; otherwise every event is
        // consumed, presses inside the hole included, so views beneath receive none of them.
        if (touchTask == null) {
            return super.onTouchEvent(event);
        }
        PenetrationTouchCallback penetrationTouchCallback = touchTask.getPenetrationTouchCallback();
        if (penetrationTouchCallback == null) {
            return super.onTouchEvent(event);
        }
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                touchEventX = event.getX();
                touchEventY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (touchTask == null) {
                    return true;
                }
                RectF rectF = touchTask.getRectF();
                if (rectF == null) {
                    return true;
                }
                // Strict comparisons put the edges outside the hole: with a rect of
                // 100,100,200,200 a press at 150,150 goes to onClickThrough and one at 100,150 to
                // onClickBackground.
                if (touchEventX > rectF.left && touchEventX < rectF.right && touchEventY > rectF.top && touchEventY < rectF.bottom) {
                    penetrationTouchCallback.onClickThrough(mMusicInstrumentAccompaniedGuideStep);
                } else {
                    penetrationTouchCallback.onClickBackground(mMusicInstrumentAccompaniedGuideStep);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rectF = null;
        // 背景绘制
        if (mDrawBackgroundColor != Color.TRANSPARENT) {
            canvas.drawColor(mDrawBackgroundColor);
        }
        mPenetratingBrushPaint.setXfermode(porterDuffXf);
        if (touchTask != null) {
            rectF = touchTask.getRectF();
        }
        if (rectF != null) {
            canvas.drawRoundRect(rectF, touchTask.getRx(), touchTask.getRy(), mPenetratingBrushPaint);
        }
    }

}
