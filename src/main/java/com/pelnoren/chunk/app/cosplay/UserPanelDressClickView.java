/*
 * Plain View whose pivot sits at the horizontal center and at anchorY times its height, the bottom
 * by default. The pivot is recomputed on size changes, and immediately in setAnchorY once the view
 * has a width.
 */
package com.pelnoren.chunk.app.cosplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class UserPanelDressClickView extends View {
    public UserPanelDressClickView(Context context) {
        super(context);
    }

    public UserPanelDressClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserPanelDressClickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float anchorY = 1;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            // Horizontal pivot is always the center; for example, width 90 gives 45.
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
