/*
 * Base for a horizontal progress control that holds a value from 0 to max and shows a round thumb.
 * Construction reads max and current from XML, converts the thumb radius and side insets from dp
 * and scales the thumb bitmap to the thumb's diameter. Touch handling claims the gesture from the
 * parent and tells the listener when tracking starts and stops; subclasses set the value through
 * setCurrent and override isInCircle for the thumb hit test.
 */
package com.pelnoren.chunk.app.widget.play;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**
 * 进度view
 */
public abstract class BaseProgressBar extends View {

    private final int MAX_DEFAULT = 100;


    protected IOnProgressChangedListener listener;

    /**
     * Only setMax rejects non-positive values; the XML attribute is used as read.
     */
    protected int max = MAX_DEFAULT;//最大值
    protected int current = 0;//当前值

    /**
     * Thumb radius in px; BaseSeekBar offsets its progress range by RADIUS_CIRCLE minus
     * PADDING_LEFT or PADDING_RIGHT, so the thumb overhangs the track ends by those paddings.
     */
    protected int RADIUS_CIRCLE;

    protected int PADDING_LEFT;
    protected int PADDING_RIGHT;

    protected Bitmap bitmap;
    protected boolean isInCircle;

    protected Paint paintCircle;


    public BaseProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public BaseProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseProgressBar);
            max = typedArray.getInt(R.styleable.BaseProgressBar_baseProgressBar_max, MAX_DEFAULT);
            current = typedArray.getInt(R.styleable.BaseProgressBar_baseProgressBar_current, 0);
            typedArray.recycle();
        }
        RADIUS_CIRCLE = DipPxConversion.dip2px(context, 7.5f);      //半径 7.5dp
        PADDING_LEFT = DipPxConversion.dip2px(context, 1.7f);       //左侧间距 1.7dp
        PADDING_RIGHT = DipPxConversion.dip2px(context, 2f);        //右侧间距 2dp

        paintCircle = new Paint();      //绘制滑块的画笔
        paintCircle.setAntiAlias(true); //抗锯齿
        paintCircle.setColor(Color.WHITE);
        // The scale factors map the drawable onto a square twice the radius wide: a 60 px wide
        // image with a 20 px radius gets 40 / 60, about 0.67, and comes out 40 px wide.
        Drawable obtainDrawable = ContextCompat.getDrawable(context, R.drawable.me_player_btu);
        if (obtainDrawable != null) {
            bitmap = ((BitmapDrawable) obtainDrawable).getBitmap();
            Matrix matrix = new Matrix();
            float scaleX = (RADIUS_CIRCLE * 2) * 1f / bitmap.getWidth();
            float scaleY = (RADIUS_CIRCLE * 2) * 1f / bitmap.getHeight();
            matrix.postScale(scaleX, scaleY);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    public int getCurrent() {
        return current;
    }

    public int getMax() {
        return max;
    }

    /**
     * 设置当前进度
     */
    public abstract void setCurrent(int current);

    /**
     * Zero or negative values are ignored; current is not re-clamped to the new max.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
        }
    }

    public void setOnProgressChangedListener(IOnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops a scrolling parent from taking over the gesture once this view has it.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // Returning true on ACTION_DOWN is what makes the view receive the following MOVE
                // and UP events.
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Default hit test that never matches; subclasses supply the thumb bounds.
     */
    protected boolean isInCircle(float x, float y) {
        return false;
    }

    public interface IOnProgressChangedListener {

        /**
         * 开始拖动进度滑块的时候调用
         *
         * @param progressBar 被拖动的进度条
         */
        void onStartTrackingTouch(BaseProgressBar progressBar);

        /**
         * 停止拖动进度滑块的时候调用
         *
         * @param progressBar 被拖动的进度条
         */
        void onStopTrackingTouch(BaseProgressBar progressBar);

        /**
         * 滑动过程中，进度改变的时候调用
         *
         * @param fromUser    是否是用户的触摸操作引起的进度改变，如果是代码中修改的progress,则为false
         * @param progress    新的进度大小
         */
        void onSlideChanged(boolean fromUser, int progress);

    }
}
