/*
 * Adds tap-outside-to-dismiss keyboard behaviour to the MVP activity base. On a touch-down, when
 * isCloseSoftKeyboardInTouch allows it and the focused view is an EditText the finger is not on,
 * the soft keyboard is closed after a short delay and onCloseSoftKeyBoard receives a copy of the
 * event. The touch itself is still dispatched normally.
 */
package com.pelnoren.chunk.app.base.mvp;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;

public abstract class BaseSoftKeyboardMVPFrameActivity<P extends MVPFrameContract.IPresenter,
        M extends MVPFrameContract.IModel> extends BaseMVPFrameActivity<P, M> {
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isCloseSoftKeyboardInTouch(ev) && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view != null && view.getWindowToken() != null) {
                if (view instanceof EditText) {
                    if (!isTouchOnView(ev, view)) {
                        // The copy outlives this dispatch, since the framework may reuse the
                        // original event; it is recycled after the hook runs 50 ms later.
                        final MotionEvent evCopy = MotionEvent.obtain(ev);
                        view.postDelayed(() -> {
                            SoftKeyboardUtils.closeSoftKeyBoard(BaseSoftKeyboardMVPFrameActivity.this);
                            onCloseSoftKeyBoard(evCopy);
                            evCopy.recycle();
                        }, 50);
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否点在该 view
     */
    protected boolean isTouchOnView(MotionEvent ev, View view) {
        int[] locations = new int[]{0, 0};
        view.getLocationOnScreen(locations);

        final int leftTopX = locations[0], leftTopY = locations[1];
        final int rightBottomX = leftTopX + view.getWidth();
        final int rightBottomY = leftTopY + view.getHeight();

        final float px = ev.getRawX();
        final float py = ev.getRawY();

        // Bounds are inclusive and in raw screen coordinates: a 100×40 view at (10, 200) accepts a
        // touch at (110, 240).
        return !(px < leftTopX) && !(px > rightBottomX)
                && !(py < leftTopY) && !(py > rightBottomY);
    }

    protected void onCloseSoftKeyBoard(MotionEvent ev) {
    }
}
