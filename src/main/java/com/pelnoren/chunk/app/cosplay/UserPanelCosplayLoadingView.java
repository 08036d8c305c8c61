/*
 * Lottie animation view whose pivot sits at the horizontal center and at a vertical fraction
 * anchorY of its height, by default the bottom edge. The pivot is recomputed on every size change,
 * and at once in setAnchorY when the view already has a width.
 */
package com.pelnoren.chunk.app.cosplay;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class UserPanelCosplayLoadingView extends LottieAnimationView {
    public UserPanelCosplayLoadingView(Context context) {
        super(context);
    }

    public UserPanelCosplayLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserPanelCosplayLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 1 means the bottom edge; for example, height 120 gives pivotY 120.
     */
    private float anchorY = 1;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            setPivotX((float) w / 2);
            setPivotY((float) h * anchorY);
        }
    }

    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
        if (getWidth() > 0) {
            setPivotY((float) getHeight() * anchorY);
        }
    }
}
