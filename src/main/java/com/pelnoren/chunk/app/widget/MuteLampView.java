package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.chunk.app.utils.DipPxConversion;

/**
 * The count-down lamps before singing starts: a row of lamps that go out one by one while the
 * progress (a time in milliseconds) runs from the offset to offset + max, so the last lamp goes
 * out as the singing begins. Before the offset all lamps are lit; at the end the lamps fade out
 * and the end listener is told, once.
 */
public class MuteLampView extends View {

    public interface OnMuteLampEndListener {
        void isMuteLampEnd();
    }

    /**
     * Share of a lamp's second that the lamp takes to fade out.
     */
    private static final float POINT_DELAY_PERCENT = 0.5f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLampRadius;
    private final float mLampSpace;

    private int mMax;
    private int mLampCount;
    private long mOffset;
    private long mProgress;
    private boolean mEnded;
    private OnMuteLampEndListener mOnMuteLampEndListener;

    public MuteLampView(Context context) {
        this(context, null);
    }

    public MuteLampView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuteLampView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLampRadius = DipPxConversion.dip2px(context, 3f);
        mLampSpace = DipPxConversion.dip2px(context, 8f);
        mPaint.setColor(0xFFFFFFFF);
    }

    /**
     * @param max       how long the lamps take to go out, in milliseconds
     * @param progress  the current time
     * @param lampCount how many lamps
     * @param offset    the time at which the lamps start going out
     */
    public void config(int max, int progress, int lampCount, int offset) {
        mMax = Math.max(0, max);
        mLampCount = Math.max(0, lampCount);
        mOffset = offset;
        mEnded = false;
        setProgress(progress);
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Sets the time at which the lamps start going out.
     */
    public void setProgressIgnoreOffset(long offset) {
        mOffset = offset;
        mEnded = false;
        invalidate();
    }

    public void setProgress(long progress) {
        mProgress = progress;
        boolean ended = mLampCount > 0 && progress >= mOffset + mMax;
        if (ended && !mEnded) {
            mEnded = true;
            OnMuteLampEndListener listener = mOnMuteLampEndListener;
            if (listener != null) {
                listener.isMuteLampEnd();
            }
        } else if (!ended) {
            mEnded = false;
        }
        invalidate();
    }

    /**
     * Whether the lamps have all gone out and faded.
     */
    public boolean isMaxedWithFadeout() {
        return mEnded;
    }

    /**
     * Share of a lamp's second that a lamp takes to fade out, 0 to 1.
     */
    public float getPointDelayPercent() {
        return POINT_DELAY_PERCENT;
    }

    public void setOnMuteLampEndListener(OnMuteLampEndListener listener) {
        mOnMuteLampEndListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLampCount <= 0 || mMax <= 0 || mEnded) {
            return;
        }
        float lampTime = (float) mMax / mLampCount;
        long elapsed = Math.max(0, mProgress - mOffset);
        float rowWidth = mLampCount * mLampRadius * 2 + (mLampCount - 1) * mLampSpace;
        float cx = (getWidth() - rowWidth) / 2f + mLampRadius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < mLampCount; i++) {
            // The lamps go out from the last one to the first, one each lamp time, each fading over
            // the end of its time; the first one is out when the count-down ends.
            float lampOut = (mLampCount - i) * lampTime;
            float fade = lampTime * POINT_DELAY_PERCENT;
            float fadeStart = lampOut - fade;
            float alpha = elapsed <= fadeStart ? 1f : Math.max(0f, 1f - (elapsed - fadeStart) / fade);
            if (alpha > 0f) {
                mPaint.setAlpha((int) (255 * alpha));
                canvas.drawCircle(cx, cy, mLampRadius, mPaint);
            }
            cx += mLampRadius * 2 + mLampSpace;
        }
    }
}
