package com.pelnoren.chunk.app.widget.doodle.listener;

import android.content.Context;
import android.view.MotionEvent;

import com.pelnoren.chunk.app.widget.doodle.DoodleOnTouchGestureListener;

/**
 * Turns the touches on a drawing board into strokes: a finger going down starts a stroke, moving
 * continues it and lifting ends it.
 */
public class PaletteTouchDetector {

    private final DoodleOnTouchGestureListener mListener;

    public PaletteTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        mListener = listener;
    }

    /**
     * @return whether the touch was used
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mListener.onStrokeStart(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                mListener.onStrokeMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.onStrokeEnd();
                return true;
            default:
                return false;
        }
    }
}
