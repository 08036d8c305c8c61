/*
 * A circular record button that stacks a microphone icon over a smaller stop icon and cross-fades
 * between them along an 830 ms timeline. initAttributes creates both child views and the animator.
 * onMeasure sizes the microphone to the whole view and the stop icon to a third of it, and
 * onLayout centres the stop icon. onSizeChanged builds a circle path that dispatchDraw clips every
 * child to. Callers use start to play the change to the stop state and reset to snap back to the
 * microphone.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.pelnoren.party.R;

/** 描述:乐器伴奏下的录唱按钮
 */
public class MusicInstrumentAccompaniedRecordButton extends AbsViewGroup {

    /**
     * Rebuilt on each size change and used in dispatchDraw to clip the children to a circle.
     */
    private final Path mPath = new Path();
    private ImageView mStopButton;
    private ImageView mMicrophoneButton;
    private ValueAnimator mAnimator;

    public MusicInstrumentAccompaniedRecordButton(Context context) {
        this(context, null);
    }

    public MusicInstrumentAccompaniedRecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicInstrumentAccompaniedRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        int padding = 0;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MusicInstrumentAccompaniedRecordButton);
            if (array != null) {
                // The padding defaults to 0 when absent and pads both icons equally.
                padding = array.getDimensionPixelSize(R.styleable.MusicInstrumentAccompaniedRecordButton_musicInstrumentAccompaniedRecordButton_padding, 0);
                array.recycle();
            }
        }
        setBackgroundResource(R.drawable.shape_solid_white8_oval);
        mMicrophoneButton = new ImageView(context);
        mMicrophoneButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mMicrophoneButton.setImageResource(R.drawable.mood_start_recording);
        mMicrophoneButton.setPadding(padding, padding, padding, padding);
        mStopButton = new ImageView(context);
        mStopButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mStopButton.setImageResource(R.drawable.mood_start_recording_stop);
        mStopButton.setPadding(padding, padding, padding, padding);
        addView(mMicrophoneButton);
        addView(mStopButton);
        // The stop icon starts invisible and enlarged, so only the microphone shows until start is
        // called.
        mStopButton.setAlpha(0f);
        mStopButton.setScaleX(4f);
        mStopButton.setScaleY(4f);
        // The range matches the duration and the interpolator is linear, so the animated value is
        // the elapsed time in milliseconds and the thresholds below read as times.
        mAnimator = ValueAnimator.ofFloat(0f, 830f);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(830L);
        mAnimator.addUpdateListener(animation -> {
            Object value = animation.getAnimatedValue();
            if (value instanceof Float) {
                float alpha;
                float scale;
                float val = (float) value;
                // First 320 ms: the microphone fades from 1 to 0 (at 160 its alpha is 0.5), while
                // the stop icon stays hidden at 3x.
                if (val < 320f) {
                    mStopButton.setAlpha(0f);
                    alpha = (320f - val) / 320f;
                    mMicrophoneButton.setAlpha(alpha);
                    scale = 3f;
                    mStopButton.setScaleX(scale);
                    mStopButton.setScaleY(scale);
                } else {
                    // The stop icon fades in over the remaining 510 ms, so at 575 its alpha is
                    // 0.5.
                    alpha = (val - 320f) / 510f;
                    mStopButton.setAlpha(alpha);
                    mMicrophoneButton.setAlpha(0f);
                    if (val <= 660f) {
                        // The icon shrinks linearly from 3 at 320 ms to 0.85 at 660 ms; at 490
                        // this gives 0.5 * 2.15 + 0.85 = 1.925.
                        scale = (660f - val) / 340f * (3f - 0.85f) + 0.85f;
                    } else {
                        // The icon then grows from 0.8 back to 1.0 at 830 ms, so at 745 the scale
                        // is 0.9 and the animation ends at natural size.
                        scale = 0.8f + (val - 660f) / 170f * 0.2f;
                    }
                    mStopButton.setScaleX(scale);
                    mStopButton.setScaleY(scale);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The microphone receives the parent's own specs, so it fills the button.
        mMicrophoneButton.measure(widthMeasureSpec, heightMeasureSpec);
        // Each side is a third of this view's measured size, so a 150 px button gives a 50 px stop
        // icon.
        mStopButton.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() / 3, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() / 3, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float centerX = (r - l) / 2f;
        float centerY = (b - t) / 2f;
        mMicrophoneButton.layout(0, 0, mMicrophoneButton.getMeasuredWidth(), mMicrophoneButton.getMeasuredHeight());
        float halfWidth = mStopButton.getMeasuredWidth() / 2f;
        float halfHeight = mStopButton.getMeasuredHeight() / 2f;
        // Adding 0.5 before the int cast rounds each non-negative edge to the nearest pixel.
        mStopButton.layout((int) (centerX - halfWidth + 0.5f), (int) (centerY - halfHeight + 0.5f),
                (int) (centerX + halfWidth + 0.5f), (int) (centerY + halfHeight + 0.5f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float centerX = w / 2f;
        float centerY = h / 2f;
        // Using the smaller half keeps the circle inside a non-square view.
        float radius = Math.min(centerX, centerY);
        mPath.reset();
        mPath.addCircle(centerX, centerY, radius, Path.Direction.CCW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Clipping keeps the enlarged stop icon from drawing outside the round background.
        canvas.clipPath(mPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public void start() {
        if (mAnimator.isRunning()) {
            // Calling start again restarts the timeline from zero rather than resuming it.
            mAnimator.pause();
        }
        mAnimator.start();
    }

    public void reset() {
        if (mAnimator.isRunning()) {
            // end jumps to the final frame, and the lines below then restore the starting state.
            mAnimator.end();
        }
        mStopButton.setAlpha(0f);
        mStopButton.setScaleX(4f);
        mStopButton.setScaleY(4f);
        mMicrophoneButton.setAlpha(1f);
    }

}
