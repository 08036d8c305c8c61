/*
 * Lets an activity hide the soft keyboard when the user taps outside the focused text field. Each
 * touch is inspected in dispatchTouchEvent; on a press outside a focused EditText, a short delayed
 * task closes the keyboard and then calls the overridable onCloseSoftKeyBoard hook with a copy of
 * the touch. The touch is always passed on to the normal dispatch, so the tap still reaches
 * whatever view is under it.
 */
package com.pelnoren.chunk.controller.activity.chat;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;

/**
 * 需要隐藏键盘的父类
 */
public abstract class BaseSoftKeyboardActivity extends BaseActivity {

    /**
     * Acts only when isCloseSoftKeyboardInTouch(ev) is true, the action is ACTION_DOWN, the
     * focused view is an EditText attached to a window, and the touch lies outside it. The
     * delivered event must not be used after dispatch returns, so a copy is made and recycled only
     * after the hook has run.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (isCloseSoftKeyboardInTouch(ev)) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View view = this.getCurrentFocus();
                if (view != null && view.getWindowToken() != null && view instanceof EditText && !isTouchOnView(ev, view)) {
                    final MotionEvent evCopy = MotionEvent.obtain(ev);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoftKeyboardUtils.closeSoftKeyBoard(BaseSoftKeyboardActivity.this);
                            BaseSoftKeyboardActivity.this.onCloseSoftKeyBoard(evCopy);
                            evCopy.recycle();
                        }
                    }, 50);


                }
            }
        }
        // Never consumes the event here; the keyboard is closed as a side effect.
        return super.dispatchTouchEvent(ev);
    }

    //判断触摸点是否触摸在view上
    protected boolean isTouchOnView(MotionEvent event, View view) {
        // Builds the view's screen rectangle and tests the raw touch against it, edges included.
        // For example, a 50x40 view at (100, 200) gives right 150 and bottom 240, so rawX 150
        // counts as on the view and rawX 151 does not.
        int[] location = {0, 0};
        view.getLocationOnScreen(location);
        int left = location[0], top = location[1], right = left + view.getWidth(), bootom = top + view.getHeight();
        // The raw (screen) event coordinates are compared against the screen-based bounds.
        if (event.getRawX() < left || event.getRawX() > right || event.getRawY() < top || event.getRawY() > bootom) {
            return false;
        }
        return true;
    }

    //在退出软键盘中的操作
    protected void onCloseSoftKeyBoard(MotionEvent event){

    }
}
