/*
 * Draws a ripple of concentric filled circles centred in the square at the view's top-left,
 * redrawing every animation frame while ripples are on and the view is visible. Ring count and
 * colour come from XML attributes, and the radius and transform pivot come from layout. Attaching
 * turns ripples on and detaching turns them off. startRippleAnimation and stopRippleAnimation
 * toggle the same flag.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.party.R;

public class GuessSonicView extends View {

    private final Paint mPaint = new Paint();

    /**
     * Half the smaller side, set on each layout; 0 until the first layout.
     */
    private float radius = 0;// 半径
    private int gsv_color;// 波纹的颜色
    private float gsv_count;// 波纹的数量
    private float gsv_duration;// 波纹荡漾的周期

    /**
     * Radius of the innermost ring in pixels; it grows by 2 per drawn frame.
     */
    private long progress = 0;// 进度
    private boolean hasRefresh = false;// 是否正在刷新波纹

    public GuessSonicView(Context context) {
        this(context, null);
    }

    public GuessSonicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuessSonicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes the fields keep their defaults, so gsv_count is 0 and onDraw draws no
        // rings.
        if (attrs == null || context == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GuessSonicView);
        if (typedArray != null) {
            gsv_color = typedArray.getColor(R.styleable.GuessSonicView_guessSonicView_gsv_color, context.getResources().getColor(R.color.yc_white_10));
            gsv_count = typedArray.getInt(R.styleable.GuessSonicView_guessSonicView_gsv_count, 5);
            gsv_duration = typedArray.getInt(R.styleable.GuessSonicView_guessSonicView_gsv_duration, 500);
            typedArray.recycle();
        }
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(gsv_color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        radius = Math.min(getWidth(), getHeight()) / 2.0f;
        // Placing the pivot at the ripple centre makes view scale or rotation act around the
        // rings.
        setPivotY(radius);
        setPivotX(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasRefresh) {
            return;
        }
        progress += 2;
        // Rings are spaced radius / gsv_count apart. Example: radius 100 and 5 rings give
        // progress, +20, +40, +60 and +80. At progress 22 the outer ring reaches 102, so progress
        // resets and the next frame restarts at 2. A ring at 50 gets alpha 127.
        for (int i = 0; i < gsv_count; i++) {
            float tempProgress = progress + (radius / gsv_count * i);
            if (tempProgress > radius) {
                progress = 0;
            }
            // Alpha falls off linearly, 255 at the centre and 0 at the radius; an outer ring past
            // the radius is held at alpha 0 for this frame.
            mPaint.setAlpha(Math.max(0, (int) ((100 - (tempProgress / radius * 100)) / 100 * 255)));
            canvas.drawCircle(radius, radius, tempProgress, mPaint);
        }

        // New frames are requested only while the view is visible.
        if (getVisibility() == View.VISIBLE) {
            postInvalidateOnAnimation();
        }

    }

    // 开启动画
    public void startRippleAnimation() {
        hasRefresh = true;
        postInvalidateOnAnimation();
    }

    // 关闭动画
    public void stopRippleAnimation() {
        hasRefresh = false;
        // Posts one more frame, in which onDraw sees the cleared flag and returns without drawing
        // rings.
        postInvalidateOnAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ripples start on attach without a call to startRippleAnimation, because the normal first
        // draw already runs onDraw with the flag set.
        hasRefresh = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hasRefresh = false;
    }
}
