package com.pelnoren.chunk.app.widget.doodle;

import com.pelnoren.chunk.app.widget.doodle.core.IDoodle;
import com.pelnoren.chunk.app.widget.doodle.core.IDoodleSelectableItem;

/**
 * Draws the strokes a finger makes on a DoodleView, and tells the palette listener each point as
 * a share (0 to 1) of the board's width and height, so the stroke can be sent to others.
 */
public class DoodleOnTouchGestureListener {

    public interface IPaletteListener {
        void onCreateSelectableItem(IDoodle doodle, float touchPointX, float touchPointY);

        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        void onPathMoveTo(float xPercent, float yPercent);

        void onPathLineTo(float xPercent, float yPercent);

        void onPathActionUp();
    }

    private final DoodleView mDoodleView;
    private final IPaletteListener mPaletteListener;
    private boolean mStroking;

    public DoodleOnTouchGestureListener(DoodleView doodleView, IPaletteListener paletteListener) {
        mDoodleView = doodleView;
        mPaletteListener = paletteListener;
    }

    private float xPercent(float x) {
        int width = mDoodleView.getWidth();
        return width > 0 ? Math.max(0f, Math.min(1f, x / width)) : 0f;
    }

    private float yPercent(float y) {
        int height = mDoodleView.getHeight();
        return height > 0 ? Math.max(0f, Math.min(1f, y / height)) : 0f;
    }

    public void onStrokeStart(float x, float y) {
        mStroking = true;
        mDoodleView.setPathMoveTo(x, y, true);
        if (mPaletteListener != null) {
            mPaletteListener.onPathMoveTo(xPercent(x), yPercent(y));
        }
    }

    public void onStrokeMove(float x, float y) {
        if (!mStroking) {
            return;
        }
        mDoodleView.setPathLineTo(x, y, true);
        if (mPaletteListener != null) {
            mPaletteListener.onPathLineTo(xPercent(x), yPercent(y));
        }
    }

    public void onStrokeEnd() {
        if (!mStroking) {
            return;
        }
        mStroking = false;
        mDoodleView.setPathActionUp();
        if (mPaletteListener != null) {
            mPaletteListener.onPathActionUp();
        }
    }
}
