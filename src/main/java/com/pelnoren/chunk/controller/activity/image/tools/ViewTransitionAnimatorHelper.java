/*
 * Animates a weakly held view from the TRANSFORMED rectangle to the ORIGINAL one over 250 ms with
 * deceleration, using translation and a uniform scale. prepare must run first: it builds the
 * animator and, if the view still exists, attaches the frame and start/end listeners. start,
 * pause, resume, end and reverse do nothing before prepare or after release, and fraction then
 * returns 0. On each frame the update listener also sets DURING, clips an ImageClipView through
 * addDrawMongolia, and reports the fraction to the Callback.
 */
package com.pelnoren.chunk.controller.activity.image.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.pelnoren.chunk.app.widget.image.ImageClipView;

import java.lang.ref.WeakReference;

public final class ViewTransitionAnimatorHelper {

    private final WeakReference<View> VIEW;
    /**
     * TRANSFORMED and ORIGINAL keep the rectangles passed in, and every frame reads them.
     */
    public final RectF TRANSFORMED;
    public final RectF ORIGINAL;
    /**
     * Interpolated rectangle for the current frame; set to TRANSFORMED on start and, on end, to
     * the rectangle matching the final fraction.
     */
    public final RectF DURING;

    private ValueAnimator preparedAnimator;
    private Callback mCallback;

    public ViewTransitionAnimatorHelper(View view, RectF transformed, RectF original) {
        VIEW = new WeakReference<>(view);
        TRANSFORMED = transformed;
        ORIGINAL = original;
        DURING = new RectF();
    }

    public void setCallback(Callback callback){
        this.mCallback = callback;
    }

    public void prepare() {
        // The animator is created even when the view is gone, but then it has no listeners and
        // keeps its default duration.
        preparedAnimator = ValueAnimator.ofFloat(0, 1f);

        final View view = VIEW.get();
        if(null != view) {
            float scaleFromW = TRANSFORMED.width() / ORIGINAL.width();
            float scaleFromH = TRANSFORMED.height() / ORIGINAL.height();
            // The larger ratio makes the scaled view cover TRANSFORMED on both axes, and the
            // overflow on the other axis is clipped. E.g. ORIGINAL 100x200 and TRANSFORMED 50x50
            // give ratios 0.5 and 0.25, so scaleFrom is 0.5. The scaled height of 100 exceeds 50,
            // so percentH = 0.5.
            float scaleFrom = Math.max(scaleFromW, scaleFromH);

            float percentW = 0f, percentH = 0f;
            if (scaleFromW > scaleFromH) {
                float h = ORIGINAL.height() * scaleFrom;
                percentH = (h - TRANSFORMED.height()) / h;
            } else if (scaleFromH > scaleFromW) {
                float w = ORIGINAL.width() * scaleFrom;
                percentW = (w - TRANSFORMED.width()) / w;
            }

            // The view starts at this centre offset, which shrinks to 0 as the fraction reaches 1.
            final float tlx = TRANSFORMED.centerX() - ORIGINAL.centerX();
            final float tly = TRANSFORMED.centerY() - ORIGINAL.centerY();

            preparedAnimator.setInterpolator(new DecelerateInterpolator());
            preparedAnimator.setDuration(250);

            final float finalPercentW = percentW;
            final float finalPercentH = percentH;
            final float finalScaleFrom = scaleFrom;
            preparedAnimator.addUpdateListener(animation -> {
                final float f = animation.getAnimatedFraction();
                final float nf = 1f - f;

                // Scale runs linearly from scaleFrom at f = 0 to 1 at f = 1.
                final float s = finalScaleFrom + (1f - finalScaleFrom) * f;
                view.setTranslationX(tlx * nf);
                view.setTranslationY(tly * nf);
                view.setScaleX(s);
                view.setScaleY(s);

                DURING.set(TRANSFORMED.left + (ORIGINAL.left - TRANSFORMED.left) * f
                        , TRANSFORMED.top + (ORIGINAL.top - TRANSFORMED.top) * f
                        , TRANSFORMED.right + (ORIGINAL.right - TRANSFORMED.right) * f
                        , TRANSFORMED.bottom + (ORIGINAL.bottom - TRANSFORMED.bottom) * f);

                if (view instanceof ImageClipView) {
                    // Half the overflow goes on each side. With percentH 0.5 at f = 0, the clip
                    // spans 0.25 to 0.75 vertically, and it opens to the full view at f = 1.
                    float pl = (finalPercentW * nf)/2f, pt = (finalPercentH * nf)/2f;
                    ((ImageClipView)view).addDrawMongolia(pl, pt, 1f - pl, 1f - pt);
                }

                if(null != mCallback){
                    mCallback.onAnimating(f);
                }
            });
            preparedAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // DURING holds TRANSFORMED before the first frame update.
                    DURING.set(TRANSFORMED);
                    if(null != mCallback){
                        mCallback.onStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A fraction of 0 at the end means the animator ran in reverse back to the
                    // start.
                    DURING.set(((ValueAnimator) animation).getAnimatedFraction() == 0f
                            ? TRANSFORMED : ORIGINAL);
                    if(null != mCallback){
                        mCallback.onEnd();
                    }
                }
            });
        }
    }

    public void release(){
        final ValueAnimator va = preparedAnimator;
        preparedAnimator = null;
        if(null != va){
            // Listeners are removed before ending, so ending a running animator fires no callbacks
            // and no final view update.
            va.removeAllListeners();
            va.removeAllUpdateListeners();
            if(va.isRunning()){
                va.end();
            }
        }
    }

    public void start(){
        final ValueAnimator va = preparedAnimator;
        if(null != va){
            va.start();
        }
    }

    public void pause(){
        final ValueAnimator va = preparedAnimator;
        if(null != va){
            va.pause();
        }
    }

    public void resume(){
        final ValueAnimator va = preparedAnimator;
        if(null != va){
            va.resume();
        }
    }

    public void end(){
        final ValueAnimator va = preparedAnimator;
        if(null != va){
            va.end();
        }
    }

    public void reverse(){
        final ValueAnimator va = preparedAnimator;
        if(null != va){
            va.reverse();
            // Resumes a paused animator so that the reversal actually plays.
            if(va.isPaused()) {
                va.resume();
            }
        }
    }

    public float fraction(){
        final ValueAnimator va = preparedAnimator;
        if(null != va){
            return va.getAnimatedFraction();
        }
        return 0f;
    }

    /**
     * Identity check against the weakly held view.
     */
    public boolean isView(View view){
        return view == VIEW.get();
    }

    /**
     * Receives the start, each frame's fraction from 0 to 1, and the end.
     */
    public interface Callback{
        void onStart();
        void onAnimating(float fraction);
        void onEnd();
    }
}
