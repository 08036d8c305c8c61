/*
 * A guide overlay inflated from a layout that slides its image right and back twice. It reports
 * dismissal through its own listener on a rightward swipe or a tap. The animation starts as soon
 * as the view is constructed. onTouchEvent keeps the gesture's start point and displacement in
 * fields, and both paths cancel the animation before calling the listener.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnoren.party.R;

public class RoomRightSlipGuideView extends RelativeLayout {

    public static final String TAG = "RoomRightSlipGuideView";
    private ImageView guideImage;
    private AnimatorSet animSet;
    private ObjectAnimator animator1;
    private ObjectAnimator animator2;
    private ObjectAnimator animator3;
    private ObjectAnimator animator4;

    /**
     * A listener of this class's own interface, separate from View.OnClickListener. The overloaded
     * setOnClickListener below takes this type.
     */
    private RoomRightSlipGuideView.OnClickListener listener;

    /**
     * Gesture state, reset on each ACTION_DOWN.
     */
    private int startX = 0;
    private int startY = 0;
    private int dx = 0;
    private int dy = 0;
    private boolean swiped = false;

    public RoomRightSlipGuideView(Context context) {
        super(context);
        init();
    }

    public RoomRightSlipGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.right_slip_guide, this);
        guideImage = (ImageView) findViewById(R.id.right_slip_guide_img);
        move();
    }

    /**
     * Four linear 500 ms moves run in a chain, 1, 2, 3 then 4, after a 500 ms delay. The image's
     * translationX goes 0, 50, 0, 50, 0, taking 2.5 s once in total.
     */
    private void move() {
        animator1 = ObjectAnimator.ofFloat(guideImage, "translationX", 0F, 50F);
        animator1.setInterpolator(new LinearInterpolator());
        animator1.setDuration(500);
        animator2 = ObjectAnimator.ofFloat(guideImage, "translationX", 50F, 0F);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setDuration(500);
        animator3 = ObjectAnimator.ofFloat(guideImage, "translationX", 0F, 50F);
        animator3.setInterpolator(new LinearInterpolator());
        animator3.setDuration(500);
        animator4 = ObjectAnimator.ofFloat(guideImage, "translationX", 50F, 0F);
        animator4.setInterpolator(new LinearInterpolator());
        animator4.setDuration(500);
        animSet = new AnimatorSet();
        animSet.play(animator1).before(animator2);
        animSet.play(animator3).after(animator2);
        animSet.play(animator4).after(animator3);
        animSet.setStartDelay(500);
        animSet.start();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x;
        int y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) event.getX();
                startY = (int) event.getY();
                dx = 0;
                dy = 0;
                swiped = false;
                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) event.getX();
                y = (int) event.getY();
                dx = x - startX;
                dy = y - startY;
                // A rightward move of more than 10 px with less than 10 px of vertical drift
                // counts as a swipe. The listener is called only once per gesture.
                if (!swiped && dx > 10 && Math.abs((dy)) < 10) {
                    swiped = true;
                    if (animSet != null) {
                        animSet.cancel();
                    }
                    if (listener != null) {
                        listener.onClick();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // dx and dy hold the displacement from the last ACTION_MOVE, or 0 if none arrived.
                // A press that stays within 10 px on both axes counts as a tap.
                if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                    if (animSet != null) {
                        animSet.cancel();
                    }
                    if (listener != null) {
                        listener.onClick();
                    }
                }
                break;
        }
        // Every event is consumed, so touches do not reach the views beneath the guide.
        return true;
    }

    public void setOnClickListener(RoomRightSlipGuideView.OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener{
        void onClick();
    }

    /**
     * show and hide change visibility only and do not restart the animation.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
