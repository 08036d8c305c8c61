/*
 * Hides the soft keyboard when the user touches away from a focused input, in two modes added on
 * top of BaseActivity. With openAutoHidSoftKeyboardMode, dispatchTouchEvent checks each
 * ACTION_DOWN; if isCloseSoftKeyboardInTouch agrees and the focused EditText was not hit, it
 * clears that focus and closes the keyboard after 50 ms. With openAutoControlSoftKeyboardMode, the
 * registered inputs lose focus in onTouchEvent, and 250 ms after each resume the keyboard is shown
 * for a focused input or closed. Both modes hand focus to the shared mGrabFocusView.
 */
package com.pelnoren.chunk.app.base;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;

/**
 * activity handler input class
 */
public abstract class BaseAutoControlSoftKeyboardActivity extends BaseActivity {

    /**
     * Set by openAutoHidSoftKeyboardMode; nothing in this class turns it off again.
     */
    private boolean autoHidSoftKeyboard = false;

    /**
     * 当用户触摸不是EditText时隐藏输入法，({@link #setAutoFocusView})
     */
    protected void openAutoHidSoftKeyboardMode() {
        autoHidSoftKeyboard = true;
    }

    /**
     * Shared by both modes as the view that takes focus when an input gives it up;
     * closeAutoControlSoftKeyboardMode clears it even if it was set through setAutoFocusView.
     */
    private View mGrabFocusView;

    /**
     * If {@link #openAutoHidSoftKeyboardMode} being called,it will be necessary.
     *
     * @param view Focus of view
     */
    protected void setAutoFocusView(View view) {
        mGrabFocusView = view;
    }

    private Runnable mPostCloseKeyboardRunnable;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger-down is checked, so move and up events never start a close.
        if (autoHidSoftKeyboard && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isCloseSoftKeyboardInTouch(ev)) {
                View v = getCurrentFocus();
                // A focused view that has no window token is skipped.
                if (v != null && v.getWindowToken() != null) {
                    if (v instanceof EditText && !isTouchOnView(ev, v)) {
                        // The runnable is created for each close and captures the view v that is
                        // focused at this touch.
                        mPostCloseKeyboardRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (mGrabFocusView != null) {
                                    mGrabFocusView.setFocusableInTouchMode(true);
                                    mGrabFocusView.setFocusable(true);
                                }
                                v.clearFocus();
                                if (mGrabFocusView != null) {
                                    mGrabFocusView.requestFocus();
                                }
                                SoftKeyboardUtils.closeSoftKeyBoard(BaseAutoControlSoftKeyboardActivity.this);
                            }
                        };
                        // The close runs 50 ms later, while this touch still goes straight on to
                        // super.dispatchTouchEvent below.
                        v.postDelayed(mPostCloseKeyboardRunnable, 50);
                    }
                }
            }
        }
        boolean result = false;
        // Exceptions thrown in normal dispatch are reported to BuglyManager, and the event then
        // counts as not handled (false).
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            BuglyManager.report(e);
        }
        return result;
    }

    /**
     * Input is whether Touch on a view
     *
     * @param ev   Touch event
     * @param view Input control view
     * @return Is Touch position at the input space, return true
     */
    protected boolean isTouchOnView(MotionEvent ev, View view) {
        // This compares raw (screen) event coordinates with the view's screen coordinates. Edges
        // count as inside.
        int[] l = {0, 0};
        // Example: a 200x80 view at screen position (100, 300) covers x 100..300 and y 300..380. A
        // touch at raw (300, 380) counts as on the view; a touch at (301, 380) does not.
        view.getLocationOnScreen(l);
        int left = l[0];
        int top = l[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        if (ev.getRawX() < left || ev.getRawX() > right || ev.getRawY() < top
                || ev.getRawY() > bottom) {
            // 点击位置在输入框之外
            return false;
        } else {// 点击位置在输入框
            return true;
        }
    }


    private boolean processSoftKeyboard;
    private EditText[] mEditTexts;

    /**
     * 当用户点击时输入框所在是否关闭输入法
     *
     * @param grabFocus Focus of view {@see #closeAutoControlSoftKeyboardMode}
     * @param editText  Input space
     */
    protected final void openAutoControlSoftKeyboardMode(View grabFocus, EditText... editText) {
        // Needs a focus view and at least one input; otherwise the call is ignored and the
        // previous mode stays as it was.
        if (grabFocus == null || (editText == null || editText.length <= 0)) {
            return;
        }
        mEditTexts = editText;
        mGrabFocusView = grabFocus;
        // The resume runnable is created once and reused by later opens.
        if (mPostResumeRunnable == null) {
            mPostResumeRunnable = this::processWhileResume;
        }
        processSoftKeyboard = true;
    }

    /**
     * Not to debug state when forced to turn off, please call {@link #openAutoControlSoftKeyboardMode (View, EditText)  }
     */
    protected final void closeAutoControlSoftKeyboardMode() {
        // A resume runnable that is already posted is not cancelled; processWhileResume checks
        // processSoftKeyboard again when it runs.
        if (processSoftKeyboard) {
            processSoftKeyboard = false;
            mGrabFocusView = null;
            mEditTexts = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first registered input found with focus gives it up to mGrabFocusView, and then
        // the keyboard is closed.
        if (processSoftKeyboard && mEditTexts != null && mEditTexts.length > 0) {
            for (EditText editText : mEditTexts) {
                if (editText != null && editText.hasFocus()) {
                    mGrabFocusView.setFocusableInTouchMode(true);
                    mGrabFocusView.setFocusable(true);
                    editText.clearFocus();
                    mGrabFocusView.requestFocus();
                    SoftKeyboardUtils.closeSoftKeyBoard(this);
                    break;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private Runnable mPostResumeRunnable;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (processSoftKeyboard) {
            // Posted again on every resume while the mode is on, so the check runs 250 ms after
            // each resume.
            mGrabFocusView.postDelayed(mPostResumeRunnable, 250);
        }
    }


    private void processWhileResume() {
        // Skips keyboard work once the activity is finishing or the mode has been closed since the
        // post.
        if (processSoftKeyboard && !isFinishing()) {
            boolean hasInputFocus = false;
            if (mEditTexts != null && mEditTexts.length > 0) {
                for (EditText editText : mEditTexts) {
                    if (editText != null && editText.hasFocus()) {
                        hasInputFocus = true;
                        SoftKeyboardUtils.showSoftInput(this, editText);
                        break;
                    }
                }
            }
            if (!hasInputFocus) {
                SoftKeyboardUtils.closeSoftKeyBoard(this);
            }
        }
    }
}
