// Stand-in for SVGAPlayer's SVGAImageView (com.opensource.svgaplayer is not served by Maven Central): shows nothing, but plays its loops through the callback.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private int loops;
    private SVGACallback callback;
    private SVGAVideoEntity videoItem;
    private boolean clearsAfterDetached = true;
    private boolean animating;
    private final Runnable finishRun = this::onLoopsDone;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLoops() {
        return loops;
    }

    /** 0 or less plays without end; a positive count plays that many times, then onFinished. */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean getClearsAfterDetached() {
        return clearsAfterDetached;
    }

    public void setClearsAfterDetached(boolean clearsAfterDetached) {
        this.clearsAfterDetached = clearsAfterDetached;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        setImageDrawable(videoItem == null ? null : new SVGADrawable());
    }

    public void startAnimation() {
        removeCallbacks(finishRun);
        if (videoItem == null) {
            return;
        }
        if (!(getDrawable() instanceof SVGADrawable)) {
            setImageDrawable(new SVGADrawable());
        }
        animating = true;
        if (loops > 0) {
            // The movie holds no frames here, so each loop ends at once.
            post(finishRun);
        }
    }

    private void onLoopsDone() {
        if (!animating) {
            return;
        }
        animating = false;
        SVGACallback cb = callback;
        if (cb != null) {
            for (int i = 1; i < loops; i++) {
                cb.onRepeat();
            }
            cb.onStep(0, 1.0);
            cb.onFinished();
        }
    }

    public void pauseAnimation() {
        removeCallbacks(finishRun);
        animating = false;
        SVGACallback cb = callback;
        if (cb != null) {
            cb.onPause();
        }
    }

    public void stopAnimation() {
        stopAnimation(false, false);
    }

    /** Stops; clear drops what is shown, releaseVideoItem also forgets the movie. */
    public void stopAnimation(boolean clear, boolean releaseVideoItem) {
        removeCallbacks(finishRun);
        boolean wasAnimating = animating;
        animating = false;
        if (clear) {
            setImageDrawable(null);
        }
        if (releaseVideoItem) {
            videoItem = null;
        }
        SVGACallback cb = callback;
        if (wasAnimating && cb != null) {
            cb.onFinished();
        }
    }

    public void clear() {
        stopAnimation(true, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (clearsAfterDetached) {
            clear();
        }
    }
}
