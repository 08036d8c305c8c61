/*
 * Holds what PenetrationGuideView needs for one hole: the rectangle, the x and y corner radii, a
 * colour resource id and the tap callback. The view reads these on each draw and tap, and the
 * rectangle is kept by reference, so changes to it show on the next draw. Constructors that take
 * no colour or callback leave them as 0 or null; the view then keeps its current background or
 * handles touches as a plain View.
 */
package com.pelnoren.chunk.app.widget.penetration;

import android.graphics.RectF;

/**
 * PenetrationGuideView镂空
 */
public class PenetrationGuideViewDrawTouchTask {
    private final RectF mRectF;
    private final float rx;
    private final float ry ;
    /**
     * A colour resource id, not a colour value; the view resolves it with ContextCompat.getColor.
     */
    private int color;

    private PenetrationTouchCallback penetrationTouchCallback;

    public PenetrationGuideViewDrawTouchTask(RectF rectF, float rx, float ry, int color, PenetrationTouchCallback penetrationTouchCallback) {
        this.mRectF = rectF;
        this.rx = rx;
        this.ry = ry;
        this.color = color;
        this.penetrationTouchCallback = penetrationTouchCallback;
    }

    /**
     * The default colour is the platform white colour resource, since PenetrationGuideView resolves
     * this value as a resource id.
     */
    public PenetrationGuideViewDrawTouchTask(RectF rectF, float rx, float ry,  PenetrationTouchCallback penetrationTouchCallback) {
        this.mRectF = rectF;
        this.rx = rx;
        this.ry = ry;
        this.color = android.R.color.white;
        this.penetrationTouchCallback = penetrationTouchCallback;
    }

    public PenetrationGuideViewDrawTouchTask(RectF rectF, float rx, float ry, int color) {
        this.mRectF = rectF;
        this.rx = rx;
        this.ry = ry;
        this.color = color;
    }

    public PenetrationGuideViewDrawTouchTask(RectF rectF, float rx, float ry) {
        this.mRectF = rectF;
        this.rx = rx;
        this.ry = ry;
    }

    public RectF getRectF() {
        return mRectF;
    }

    public float getRx() {
        return rx;
    }

    public float getRy() {
        return ry;
    }

    public int getColor() {
        return color;
    }

    public PenetrationTouchCallback getPenetrationTouchCallback() {
        return penetrationTouchCallback;
    }

    public void setPenetrationTouchCallback(PenetrationTouchCallback penetrationTouchCallback) {
        this.penetrationTouchCallback = penetrationTouchCallback;
    }


}
