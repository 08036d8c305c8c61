/*
 * Gives a group of views a shared pressed look. On touch down, each StrokeTextView in the array
 * takes the pressed text color and each ImageView takes the pressed alpha. On up or cancel they go
 * back to the normal color and full opacity. Views of any other type are left as they are.
 */
package com.pelnoren.chunk.controller.activity.claw.room.tool;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.widget.StrokeTextView;

/**
 * 改变{@link StrokeTextView}等组件及其背景ImageView的按压样式
 */
public class StrokeTextViewChangeOnTouchListener implements View.OnTouchListener {

    /**
     * Views restyled together; they need not include the view this listener is attached to.
     */
    private final View[] views;
    private final int colorNormal;
    private final int colorPressed;
    private final float alphaPressed;

    public StrokeTextViewChangeOnTouchListener(View[] views, int colorNormal, int colorPressed, float alphaPressed) {
        this.views = views;
        this.colorNormal = colorNormal;
        this.colorPressed = colorPressed;
        this.alphaPressed = alphaPressed;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only DOWN, UP and CANCEL change the styling; MOVE and every other action leave the views
        // as they are.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (View checkView : views) {
                    if (checkView instanceof StrokeTextView) {
                        StrokeTextView textView = (StrokeTextView) checkView;
                        textView.setTextColor(colorPressed);
                    } else if (checkView instanceof ImageView) {
                        ImageView imageView = (ImageView) checkView;
                        imageView.setAlpha(alphaPressed);
                    }
                }
                break;

            // CANCEL is grouped with UP so that a gesture taken over by a parent, such as a
            // scroll, still restores the normal style.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                for (View checkView : views) {
                    if (checkView instanceof StrokeTextView) {
                        StrokeTextView textView = (StrokeTextView) checkView;
                        textView.setTextColor(colorNormal);
                    } else if (checkView instanceof ImageView) {
                        ImageView imageView = (ImageView) checkView;
                        imageView.setAlpha(1.0f);
                    }
                }
                break;
        }

        // Returning false leaves the event unconsumed, so the touched view's own onTouchEvent and
        // click handling still run.
        return false;
    }
}
